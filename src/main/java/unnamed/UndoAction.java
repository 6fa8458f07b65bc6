/*
 * Undoes through the frame's command manager when an action fires, and does nothing while no
 * manager is set.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Undoes the last command of the selected tab. */
final class UndoAction extends AbstractAction {
    private final SystemInspector frame;

    UndoAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (frame.commandManager != null)
            frame.commandManager.undo();
    }
}
