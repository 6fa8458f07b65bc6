/*
 * Flips whether the variable tree shows values, then redraws the tree for the panel's current
 * source state so the change shows at once.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ToggleVariablesAction extends AbstractAction
{
    private SymbolicSimulatorPanel panel;
    
    ToggleVariablesAction(final SymbolicSimulatorPanel panel) {
        super();
        this.panel = panel;
    }
    
    @Override
    public final void actionPerformed(final ActionEvent event) {
        this.panel.showVariableValues = !this.panel.showVariableValues;
        this.panel.variableTree.setShowValues(this.panel.currentSource, this.panel.showVariableValues);
    }
}
