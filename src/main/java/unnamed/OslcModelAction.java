/*
 * Action tied to one SystemInspector that, each time it is performed, shows that frame's
 * oslcModelWindow.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Shows the OSLC model window. */
final class OslcModelAction extends AbstractAction {
	private SystemInspector frame;

	OslcModelAction(SystemInspector systemInspector) {
		frame = systemInspector;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		frame.oslcModelWindow.showWindow();
	}
}
