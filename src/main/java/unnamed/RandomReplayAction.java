/*
 * Toggle for random replay: with no replayTimer on the panel a click starts a random replay,
 * otherwise it stops whatever replay is running.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RandomReplayAction extends AbstractAction
{
    private SymbolicSimulatorPanel panel;
    
    RandomReplayAction(final SymbolicSimulatorPanel panel) {
        super();
        this.panel = panel;
    }
    
    @Override
    public final void actionPerformed(final ActionEvent event) {
        if (this.panel.replayTimer == null) {
            this.panel.startRandomReplay();
        }
        else {
            this.panel.stopReplay();
        }
    }
}
