package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Inserts a new LSC template into the document. */
final class AddLscTemplateAction extends AbstractAction {
    private final SystemInspector frame;

    AddLscTemplateAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not written yet");
    }
}
