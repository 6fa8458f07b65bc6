/*
 * Action that installs the panel's advance task as the panel's active task.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PlayTraceAction
extends AbstractAction {
    private SimulatorPanel panel;

    PlayTraceAction(SimulatorPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        panel.setActiveTask(panel.advanceTask);
    }
}
