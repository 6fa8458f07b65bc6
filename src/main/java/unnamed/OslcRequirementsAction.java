package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Shows the OSLC requirements browser. */
final class OslcRequirementsAction extends AbstractAction {
	private SystemInspector frame;

	OslcRequirementsAction(SystemInspector systemInspector) {
		frame = systemInspector;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		throw new UnsupportedOperationException("not written yet");
	}
}
