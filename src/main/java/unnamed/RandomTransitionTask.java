/*
 * Background job that asks the engine for a random transition from a given concrete state, using
 * the semantics chosen in the panel's random button. On the event thread it then selects that
 * transition's edges and sets its delay. Evaluation failures are shown by the panel; other
 * throwables use the inherited handling.
 */
package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.engine.Engine;
import com.talvitec.engine.protocol.viewmodel.RandomTransitionQuery;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.RandomTransition;

import java.awt.EventQueue;

final class RandomTransitionTask
extends AbstractJob {
    private ConcreteState state;
    private SimulatorPanel panel;

    RandomTransitionTask(SimulatorPanel panel, ConcreteState state) {
        super();
        this.panel = panel;
        this.state = state;
    }

    public final void run(Engine engine) {
        TalvitecSystem system = (TalvitecSystem)this.panel.documentHolder.value;
        RandomTransitionQuery.RandomSemantics semantics = null;
        // Only the option values "random" and "stochastic" map to a semantics; any other value
        // throws before the engine is queried.
        switch (((RandomSemanticsOption)this.panel.randomButton.options.get(this.panel.randomButton.selectedIndex)).value) {
            case "random": {
                semantics = RandomTransitionQuery.RandomSemantics.Random;
                break;
            }
            case "stochastic": {
                semantics = RandomTransitionQuery.RandomSemantics.Stochastic;
                break;
            }
            default: {
                throw new RuntimeException("Unknown semantics selected");
            }
        }
        final RandomTransition t = engine.getRandomTransition(system, this.state, semantics);
        EventQueue.invokeLater(new Runnable(){

            public final void run() {
                panel.simulationModel.selectEdges(t.edges);
                panel.setDelay(t.delay);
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
