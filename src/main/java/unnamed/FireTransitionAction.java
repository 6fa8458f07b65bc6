/*
 * A Swing action that, when triggered, asks the simulator panel it was built with to fire
 * whichever transition that panel currently has selected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class FireTransitionAction
extends AbstractAction {
    private SimulatorPanel panel;

    FireTransitionAction(SimulatorPanel panel) {
        this.panel = panel;
    }

    /**
     * Fires the panel's currently selected transition.
     */
    public final void actionPerformed(ActionEvent e) {
        panel.fireSelectedTransition();
    }
}
