package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Runs the query, depth and edge stages of the test-case generation panel in turn.
 */
final class RunAllAction extends AbstractAction {
    private final CoveragePanel panel;

    RunAllAction(final CoveragePanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent e) {
        this.panel.runAll();
    }
}
