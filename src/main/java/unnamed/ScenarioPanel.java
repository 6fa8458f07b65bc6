package unnamed;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/** Draws a simulator's trace as a message sequence chart that follows the trace selection. */
public class ScenarioPanel extends JPanel {
    private final DocumentHolder holder;
    private final TraceModelBase trace;
    private final ListSelectionModel selection;

    public ScenarioPanel(final DocumentHolder holder, final TraceModelBase trace, final ListSelectionModel selection) {
        this.holder = holder;
        this.trace = trace;
        this.selection = selection;
    }
}
