/*
 * Asks for a directory, then has the panel's generator write the panel's shown results there as
 * test cases.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Writes the generated test cases into a chosen directory.
 */
final class SaveTestCasesAction extends AbstractAction {
    private final CoveragePanel panel;
    // Keeps the folder chosen last.
    private final JFileChooser chooser = new JFileChooser();

    SaveTestCasesAction(final CoveragePanel panel) {
        this.panel = panel;
    }

    /**
     * A cancelled or closed dialog writes nothing. A RuntimeException thrown while writing is
     * shown as a message dialog instead of reaching the event thread.
     */
    public final void actionPerformed(final ActionEvent e) {
        this.chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (this.chooser.showSaveDialog(this.panel) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            this.panel.generator.writeTestCases(this.chooser.getSelectedFile(), this.panel.shownResults);
        } catch (final RuntimeException ex) {
            JOptionPane.showMessageDialog(this.panel, ex.getMessage());
        }
    }
}
