package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Deletes the selected template. */
final class DeleteTemplateAction extends AbstractAction {
    private final SystemInspector frame;

    DeleteTemplateAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not written yet");
    }
}
