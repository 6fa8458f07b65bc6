package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Chooses the processes shown in the simulator tabs. */
final class ViewProcessesAction extends AbstractAction {
    private final SystemInspector frame;

    ViewProcessesAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not written yet");
    }
}
