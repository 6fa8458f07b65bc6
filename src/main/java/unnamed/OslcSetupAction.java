package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Edits the OSLC server settings. */
final class OslcSetupAction extends AbstractAction {
	private SystemInspector frame;

	OslcSetupAction(SystemInspector systemInspector) {
		frame = systemInspector;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		throw new UnsupportedOperationException("not written yet");
	}
}
