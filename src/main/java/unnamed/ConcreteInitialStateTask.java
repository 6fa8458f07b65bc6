/*
 * Background job that asks the engine for the concrete initial state of a system under a named
 * strategy and hands it to the panel's trace model, with evaluation failures shown by the panel.
 */
package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.engine.Engine;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;

import java.awt.EventQueue;

final class ConcreteInitialStateTask
extends AbstractJob {
    private TalvitecSystem system;
    private String strategy;
    private SimulatorPanel panel;

    ConcreteInitialStateTask(SimulatorPanel panel, TalvitecSystem system, String strategy) {
        super();
        this.panel = panel;
        this.system = system;
        this.strategy = strategy;
    }

    /**
     * Loads the concrete initial state under strategy, then installs it in the trace model on
     * the event thread.
     */
    public final void run(Engine engine) {
        final ConcreteState state = engine.getConcreteInitialState(this.system, this.strategy);
        EventQueue.invokeLater(new Runnable(){

            public final void run() {
                panel.traceModel.setInitialState(state);
            }
        });
    }

    /**
     * Evaluation failures are shown by the panel on the event thread; every other throwable falls
     * through to the inherited handling.
     */
    public final void error(Throwable e) {
        if (e instanceof CannotEvaluateException) {
            EventQueue.invokeLater(() -> panel.showEvaluationError((CannotEvaluateException)e));
            return;
        }
        super.error(e);
    }
}
