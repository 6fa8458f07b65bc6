package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class TakeTransitionAction
extends AbstractAction {
    private SymbolicSimulatorPanel window;

    TakeTransitionAction(SymbolicSimulatorPanel window) {
        this.window = window;
    }

    public final void actionPerformed(ActionEvent evt) {
        SymbolicTransition trans = this.window.getSelectedTransition();
        // Transitions with no edges are ignored.
        if (trans != null && trans.getEdges().length > 0) {
            // Without a target state the transition is not added; a notice is shown instead.
            if (trans.getTarget() == null) {
                Main.showMessage(this.window.inspector, "badSuccessorNotice");
                return;
            }
            this.window.addTransition(trans);
            // Saving is enabled once the trace holds any entry.
            this.window.saveTraceAction.setEnabled(this.window.traceModel.getSize() > 0);
        }
    }
}
