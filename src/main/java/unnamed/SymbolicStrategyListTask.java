package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.engine.Engine;

import java.awt.EventQueue;
import java.util.ArrayList;

final class SymbolicStrategyListTask
extends AbstractJob {
    private SymbolicSimulatorPanel window;

    SymbolicStrategyListTask(SymbolicSimulatorPanel window) {
        super();
        this.window = window;
    }

    /**
     * Strategy names are fetched on the worker thread, and the combo box is rebuilt on the event
     * thread.
     */
    public final void run(Engine engine) {
        final ArrayList strategies = engine.getStrategies(false);
        EventQueue.invokeLater(new Runnable(){

            public final void run() {
                boolean found = false;
                window.strategyCombo.removeAllItems();
                // The "(no strategy)" entry exists only when the engine reports strategies. With
                // none, the whole strategy panel is hidden.
                if (!strategies.isEmpty()) {
                    window.strategyCombo.addItem("(no strategy)");
                }
                for (Object sto : strategies) {
                    String st = (String)sto;
                    if (st.equals(window.selectedStrategy)) {
                        window.selectedStrategy = st;
                        found = true;
                    }
                    window.strategyCombo.addItem(st);
                }
                // A previous selection that is no longer offered falls back to "(no strategy)".
                if (!found) {
                    window.selectedStrategy = "(no strategy)";
                }
                window.strategyCombo.setSelectedItem(window.selectedStrategy);
                window.strategyPanel.setVisible(!strategies.isEmpty());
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
