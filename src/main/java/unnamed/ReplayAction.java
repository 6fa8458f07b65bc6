/*
 * Toggle for trace replay: with no replayTimer on the panel a click starts replaying the trace,
 * otherwise it stops whatever replay runs.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ReplayAction extends AbstractAction
{
    private SymbolicSimulatorPanel panel;
    
    ReplayAction(final SymbolicSimulatorPanel panel) {
        super();
        this.panel = panel;
    }
    
    @Override
    public final void actionPerformed(final ActionEvent event) {
        if (this.panel.replayTimer == null) {
            this.panel.startReplay();
        }
        else {
            this.panel.stopReplay();
        }
    }
}
