package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExecuteAction
extends AbstractAction {
    private SimulatorPanel panel;

    ExecuteAction(SimulatorPanel panel) {
        this.panel = panel;
    }

    /**
     * Makes the panel's advance task the active task.
     */
    public final void actionPerformed(ActionEvent e) {
        panel.setActiveTask(panel.advanceTask);
    }
}
