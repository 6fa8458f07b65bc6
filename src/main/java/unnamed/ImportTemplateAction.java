package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Imports a template from another system file. */
final class ImportTemplateAction extends AbstractAction {
    private final SystemInspector frame;

    ImportTemplateAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not written yet");
    }
}
