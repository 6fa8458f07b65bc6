package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Edits the main and view options. */
final class PreferencesAction extends AbstractAction {
    private final SystemInspector frame;

    PreferencesAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not written yet");
    }
}
