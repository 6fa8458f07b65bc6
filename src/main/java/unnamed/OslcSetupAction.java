/*
 * Shows a modal OK/Cancel form with one text field for each OSLC options object, filled from its
 * registryURI. On OK, each trimmed entry is written back and saved through that object's save().
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.OSLCOptions;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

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
		// options and labels are parallel, four entries each; a new catalog needs an entry in
		// both.
		final OSLCOptions[] options = { Main.oslcRequirementOptions, Main.oslcModelOptions, Main.oslcSuiteOptions, Main.oslcUploadOptions };
		final String[] labels = { "Requirements catalog", "Models catalog", "Test suites catalog", "Upload address" };
		final JTextField[] texts = new JTextField[options.length];
		final JPanel panel = new JPanel(new GridLayout(0, 2));
		for (int i = 0; i < options.length; i++) {
			panel.add(new JLabel(labels[i]));
			panel.add(texts[i] = new JTextField(options[i].registryURI, 30));
		}
		if (JOptionPane.showConfirmDialog(frame, panel, "OSLC Setup", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			for (int i = 0; i < options.length; i++) {
				// On OK every entry is written and saved, even unchanged ones; Cancel or closing
				// the dialog changes nothing.
				options[i].registryURI = texts[i].getText().trim();
				options[i].save();
			}
		}
	}
}
