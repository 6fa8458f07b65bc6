package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Converts the document or template. */
final class ConvertAction extends AbstractAction {
    private final SystemInspector frame;

    ConvertAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not written yet");
    }
}
