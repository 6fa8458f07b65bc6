package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The "output OSLC test" button of the test-case generation panel: uploads the test cases.
 */
final class CoveragePanelAction extends AbstractAction {
    private final CoveragePanel panel;

    CoveragePanelAction(final CoveragePanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent e) {
        throw new UnsupportedOperationException("not written yet");
    }
}
