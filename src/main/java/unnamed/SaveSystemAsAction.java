package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** File ▸ Save As: always asks for the file. */
final class SaveSystemAsAction extends AbstractAction {
    private final SystemInspector frame;

    SaveSystemAsAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        frame.saveSystem(true);
    }
}
