/*
 * Refreshes the symbolic panel's strategy combo from the engine's list on the event thread,
 * keeping the previous selection if it is still offered.
 */
package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.engine.Engine;

import java.awt.EventQueue;
import java.util.ArrayList;

final class SymbolicStrategyListTask
extends AbstractJob {
    private SymbolicSimulatorPanel panel;

    SymbolicStrategyListTask(SymbolicSimulatorPanel panel) {
        super();
        this.panel = panel;
    }

    public final void run(Engine engine) {
        final ArrayList strategies = engine.getStrategies(false);
        EventQueue.invokeLater(new Runnable(){

            public final void run() {
                boolean found = false;
                panel.strategyCombo.removeAllItems();
                // "(no strategy)" is offered only when the engine has strategies; with an empty
                // list the combo stays empty and the strategy panel is hidden.
                if (!strategies.isEmpty()) {
                    panel.strategyCombo.addItem("(no strategy)");
                }
                for (Object item : strategies) {
                    String strategy = (String)item;
                    if (strategy.equals(panel.selectedStrategy)) {
                        panel.selectedStrategy = strategy;
                        found = true;
                    }
                    panel.strategyCombo.addItem(strategy);
                }
                // A selection missing from the list falls back to "(no strategy)", e.g. a stored
                // strategy the engine no longer reports.
                if (!found) {
                    panel.selectedStrategy = "(no strategy)";
                }
                panel.strategyCombo.setSelectedItem(panel.selectedStrategy);
                panel.strategyPanel.setVisible(!strategies.isEmpty());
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
