/*
 * Swing action that, each time it fires, shows the OSLC suite window of the inspector given at
 * construction.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Shows the OSLC test-suite window. */
final class OslcSuiteAction extends AbstractAction {
	private SystemInspector frame;

	OslcSuiteAction(SystemInspector systemInspector) {
		frame = systemInspector;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		frame.oslcSuiteWindow.showWindow();
	}
}
