package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NewSystemAction extends AbstractAction {
    private SystemInspector frame;

    NewSystemAction(SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        // A new system is loaded only after the user confirms that unsaved changes may be discarded.
        if (this.frame.confirmDiscardChanges()) {
            this.frame.newSystem();
        }

    }
}
