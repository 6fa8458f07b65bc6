/*
 * Switches coverage marking on or off from the inspector's markVisited check box, keeping the
 * panel's SimulationTracker in step with the selected trace row.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class MarkVisitedAction extends AbstractAction
{
    private SymbolicSimulatorPanel panel;
    
    MarkVisitedAction(final SymbolicSimulatorPanel panel) {
        super();
        this.panel = panel;
    }
    
    @Override
    public final void actionPerformed(final ActionEvent event) {
        if (this.panel.inspector.markVisited.isSelected()) {
            final SimulationTracker markings;
            // Observers are marked only when tracing was off, so a second click while already
            // tracing does not mark them again.
            if (!(markings = this.panel.markings).tracing && markings.observers != null) {
                for (final CoverageData coverageData : markings.observers) {
                    coverageData.mark();
                }
            }
            markings.tracing = true;
            this.panel.inspector.showCoverage.setEnabled(true);
            this.panel.traceModel.setTraceListener(this.panel.markings);
            // Rounds the lead row down to an even row: lead 5 or 4 both give 4, and rows 0, 2 and
            // 4 are then counted as taken.
            final int leadSelectionIndex = (this.panel.traceList.getLeadSelectionIndex() | 0x1) - 1;
            for (int i = 0; i <= leadSelectionIndex; i += 2) {
                this.panel.markings.notifyEdgesTaken(this.panel.traceModel.getTransition(i));
            }
            // Recorded so the panel's edge pass later counts or undoes only the rows beyond this
            // one.
            this.panel.lastTraceIndex = leadSelectionIndex;
        }
        else {
            final SimulationTracker markings;
            // Switching off resets depth and clears coverage only if tracing was on.
            if ((markings = this.panel.markings).tracing) {
                markings.tracing = false;
                markings.depth = 0;
                if (markings.observers != null) {
                    for (final CoverageData coverageData : markings.observers) {
                        coverageData.clear();
                    }
                }
            }
            this.panel.inspector.showCoverage.setEnabled(false);
        }
        this.panel.mainArea.repaint();
    }
}
