/*
 * Action that appends the selected symbolic transition to the trace when it has at least one edge
 * and a target, and shows a notice instead when the target is null.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class TakeTransitionAction
extends AbstractAction {
    private SymbolicSimulatorPanel panel;

    TakeTransitionAction(SymbolicSimulatorPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent evt) {
        SymbolicTransition trans = this.panel.getSelectedTransition();
        if (trans != null && trans.getEdges().length > 0) {
            if (trans.getTarget() == null) {
                Main.showMessage(this.panel.inspector, "badSuccessorNotice");
                return;
            }
            this.panel.addTransition(trans);
            // Saving is enabled once the trace holds an entry.
            this.panel.saveTraceAction.setEnabled(this.panel.traceModel.getSize() > 0);
        }
    }
}
