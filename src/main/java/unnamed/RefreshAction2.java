package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RefreshAction2 extends AbstractAction {
    private SystemInspector frame;

    RefreshAction2(SystemInspector systemInspector) {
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
