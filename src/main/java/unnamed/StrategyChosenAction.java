/*
 * Action that forwards strategy selection events to the tab panel's updateStrategy.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class StrategyChosenAction
extends AbstractAction {
    private TabPanel window;

    StrategyChosenAction(TabPanel window) {
        this.window = window;
    }

    public final void actionPerformed(ActionEvent evt) {
        window.updateStrategy();
    }
}
