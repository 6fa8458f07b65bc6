/*
 * Action that builds one OslcResourceBrowser for TalvitecRequirement resources, using the shared
 * requirement options, and reuses it on later calls; only the first call builds it.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.Desktop;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.talvitec.oslc.rm.TalvitecRequirement;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Shows the OSLC requirements browser. */
final class OslcRequirementsAction extends AbstractAction {
	private SystemInspector frame;
	/** Made on first use; Open shows the requirement in the web browser. */
	OslcResourceBrowser dialog;

	OslcRequirementsAction(SystemInspector systemInspector) {
		frame = systemInspector;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		// The handler's lambda reads dialog when it runs, after this assignment, so the error box
		// can use it as its parent.
		if (dialog == null) {
			dialog = new OslcResourceBrowser(frame, "OSLC Requirements", TalvitecRequirement.class, Main.oslcRequirementOptions, resource -> {
				try {
					Desktop.getDesktop().browse(resource.getAbout());
				} catch (IOException | UnsupportedOperationException e) {
					// Browse failures, including a desktop that does not support browsing, are
					// shown in an error box and do not propagate.
					JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			});
		}
		dialog.showWindow();
	}
}
