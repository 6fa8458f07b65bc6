package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ResetAction
extends AbstractAction {
    private TabPanel window;

    ResetAction(TabPanel window) {
        this.window = window;
    }

    /**
     * Only asks the window to update its strategy.
     */
    public final void actionPerformed(ActionEvent evt) {
        window.updateStrategy();
    }
}
