package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** File ▸ Exit: leaves the program unless the user cancels the unsaved-changes question. */
final class ExitAction extends AbstractAction {
    private final SystemInspector frame;

    ExitAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        frame.exit();
    }
}
