package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Redoes the last undone command of the selected tab. */
final class RedoAction extends AbstractAction {
    private final SystemInspector frame;

    RedoAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (frame.commandManager != null)
            frame.commandManager.redo();
    }
}
