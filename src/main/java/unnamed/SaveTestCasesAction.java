package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Writes the generated test cases into a chosen directory.
 */
final class SaveTestCasesAction extends AbstractAction {
    private final CoveragePanel panel;

    SaveTestCasesAction(final CoveragePanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent e) {
        throw new UnsupportedOperationException("not written yet");
    }
}
