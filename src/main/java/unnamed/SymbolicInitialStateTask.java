package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.engine.Engine;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicState;

import java.awt.EventQueue;

final class SymbolicInitialStateTask
extends AbstractJob {
    private TalvitecSystem system;
    private SymbolicSimulatorPanel window;

    SymbolicInitialStateTask(SymbolicSimulatorPanel window, TalvitecSystem sys) {
        super();
        this.window = window;
        this.system = sys;
    }

    public final void run(Engine engine) {
        // Unsupported models fail here, before the choice filter or the engine are touched.
        if (!this.system.getSupportedMethods().symbolic) {
            throw new RuntimeException("This model uses features not supported by the symbolic simulator.");
        }
        if (window.choiceFilter != null) {
            window.choiceFilter.setSystem(this.system);
        }
        // The selected strategy is set before the initial state is requested.
        engine.setStrategy(window.selectedStrategy, true);
        final SymbolicState state = engine.getInitialState(this.system);
        EventQueue.invokeLater(new Runnable(){

            public final void run() {
                // Trace index 0 holds the new initial state. Markings show it before the trace
                // view is refreshed and everything is marked dirty.
                window.traceModel.setState(state);
                window.lastTraceIndex = 0;
                window.markings.notifyEdgesTaken(window.traceModel.getTransition(0));
                window.selectTraceIndex(window.traceModel.getSize() - 1);
                window.markAllDirty();
            }
        });
    }

    public final void error(Throwable e) {
        if (e instanceof CannotEvaluateException) {
            EventQueue.invokeLater(() -> window.showEvaluationError((CannotEvaluateException)e));
            return;
        }
        super.error(e);
    }
}
