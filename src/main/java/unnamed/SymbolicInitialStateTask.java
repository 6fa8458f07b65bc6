/*
 * Background job that loads the symbolic initial state for a system and makes it the symbolic
 * panel's trace. Support for symbolic methods is checked first, then the choice filter and engine
 * strategy are set, and only then is the state requested. The panel updates run on the event
 * thread.
 */
package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.engine.Engine;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicState;

import java.awt.EventQueue;

final class SymbolicInitialStateTask
extends AbstractJob {
    private TalvitecSystem system;
    private SymbolicSimulatorPanel panel;

    SymbolicInitialStateTask(SymbolicSimulatorPanel panel, TalvitecSystem system) {
        super();
        this.panel = panel;
        this.system = system;
    }

    public final void run(Engine engine) {
        // Throwing here stops the job before the engine strategy or state is touched.
        if (!this.system.getSupportedMethods().symbolic) {
            throw new RuntimeException("This model uses features not supported by the symbolic simulator.");
        }
        if (panel.choiceFilter != null) {
            panel.choiceFilter.setSystem(this.system);
        }
        engine.setStrategy(panel.selectedStrategy, true);
        final SymbolicState state = engine.getInitialState(this.system);
        EventQueue.invokeLater(new Runnable(){

            public final void run() {
                panel.traceModel.setState(state);
                panel.lastTraceIndex = 0;
                // Markings are told about the transition at index 0 before the last trace entry is
                // selected and every view is marked dirty.
                panel.markings.notifyEdgesTaken(panel.traceModel.getTransition(0));
                panel.selectTraceIndex(panel.traceModel.getSize() - 1);
                panel.markAllDirty();
            }
        });
    }

    public final void error(Throwable e) {
        if (e instanceof CannotEvaluateException) {
            EventQueue.invokeLater(() -> panel.showEvaluationError((CannotEvaluateException)e));
            return;
        }
        super.error(e);
    }
}
