/*
 * Action that narrows the concrete simulator's horizon by asking its simulation thread to decrease
 * the maximum delay.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShrinkHorizonAction
extends AbstractAction {
    private SimulatorPanel panel;

    ShrinkHorizonAction(SimulatorPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        panel.simulator.decreaseDelay();
    }
}
