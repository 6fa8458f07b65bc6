/*
 * Action that widens the concrete simulator's horizon by asking its simulation thread to increase
 * the maximum delay.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExpandHorizonAction
extends AbstractAction {
    private SimulatorPanel panel;

    ExpandHorizonAction(SimulatorPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        panel.simulator.increaseDelay();
    }
}
