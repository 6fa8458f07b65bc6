package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** File ▸ Save: saves to the document's file, asking only when it has none. */
final class SaveSystemAction extends AbstractAction {
    private final SystemInspector frame;

    SaveSystemAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        frame.saveSystem(false);
    }
}
