/*
 * Moves the symbolic panel's choice selection down by one; with no selection it selects the first
 * choice, and at the last choice or with an empty list it does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NextChoiceAction
extends AbstractAction {
    private SymbolicSimulatorPanel window;

    NextChoiceAction(SymbolicSimulatorPanel window) {
        this.window = window;
    }

    public final void actionPerformed(ActionEvent e) {
        int i = this.window.choiceList.getSelectedIndex();
        if (i >= 0 && i < window.choices.getSize() - 1) {
            this.window.choiceList.setSelectedIndex(i + 1);
        }
        if (this.window.choices.getSize() > 0) {
            if (i == -1 || i > window.choices.getSize()) {
                this.window.choiceList.setSelectedIndex(0);
            }
        }
    }
}
