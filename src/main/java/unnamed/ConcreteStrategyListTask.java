package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.engine.Engine;

import java.awt.EventQueue;
import java.util.ArrayList;

final class ConcreteStrategyListTask
extends AbstractJob {
    private SimulatorPanel panel;

    ConcreteStrategyListTask(SimulatorPanel panel) {
        super();
        this.panel = panel;
    }

    /**
     * Rebuilds the strategy combo from the engine's list on the event thread. selectedStrategy is the
     * strategy later passed to setStrategy.
     */
    public final void run(Engine engine) {
        final ArrayList strategies = engine.getStrategies(false);
        EventQueue.invokeLater(new Runnable(){

            public final void run() {
                boolean found = false;
                panel.strategyCombo.removeAllItems();
                // "" (no strategy) is always offered first, as the panel's constructor does.
                panel.strategyCombo.addItem("");
                for (Object item : strategies) {
                    String strategy = (String)item;
                    if (strategy.equals(panel.selectedStrategy)) {
                        panel.selectedStrategy = strategy;
                        found = true;
                    }
                    panel.strategyCombo.addItem(strategy);
                }
                // A strategy missing from the list is reset to the empty string.
                if (!found) {
                    panel.selectedStrategy = "";
                }
                panel.strategyCombo.setSelectedItem(panel.selectedStrategy);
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
