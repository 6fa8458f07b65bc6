/*
 * Action that installs the panel's fire task as the panel's active task.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RandomRunAction
extends AbstractAction {
    private SimulatorPanel panel;

    RandomRunAction(SimulatorPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        panel.setActiveTask(panel.fireTask);
    }
}
