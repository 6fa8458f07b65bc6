package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the coverage gathered over all runs in the statistics area.
 */
final class ShowTotalCoverageAction extends AbstractAction {
    private final CoveragePanel panel;

    ShowTotalCoverageAction(final CoveragePanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent e) {
        this.panel.covStatistics.setText(this.panel.generator.statistics.summary());
    }
}
