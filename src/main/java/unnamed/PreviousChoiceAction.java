/*
 * Moves the choice selection up by one; with no selection it selects the last choice, and at the
 * first choice or with an empty list it does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PreviousChoiceAction
extends AbstractAction {
    private SymbolicSimulatorPanel window;

    PreviousChoiceAction(SymbolicSimulatorPanel window) {
        this.window = window;
    }

    public final void actionPerformed(ActionEvent e) {
        int i = this.window.choiceList.getSelectedIndex();
        if (i > 0 && i < window.choices.getSize()) {
            this.window.choiceList.setSelectedIndex(i - 1);
        }
        if (this.window.choices.getSize() > 0) {
            if (i == -1 || i > window.choices.getSize()) {
                this.window.choiceList.setSelectedIndex(window.choices.getSize() - 1);
            }
        }
    }
}
