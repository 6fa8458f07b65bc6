/*
 * Toggles the choice selection: a selected choice is cleared, and with no selection the lead
 * selection index is reselected if it is in range. Nothing happens when the list is empty.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ToggleChoiceAction
extends AbstractAction {
    private SymbolicSimulatorPanel window;

    ToggleChoiceAction(SymbolicSimulatorPanel window) {
        this.window = window;
    }

    public final void actionPerformed(ActionEvent e) {
        if (this.window.choices.getSize() > 0) {
            if (this.window.choiceList.getSelectedIndex() == -1) {
                int i = this.window.choiceList.getLeadSelectionIndex();
                if (i >= 0 && i < this.window.choices.getSize()) {
                    this.window.choiceList.setSelectedIndex(i);
                }
            } else {
                this.window.choiceList.clearSelection();
            }
        }
    }
}
