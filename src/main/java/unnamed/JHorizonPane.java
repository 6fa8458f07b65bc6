package unnamed;

import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** Holds one plot tab per plot entry of the concrete simulator. */
public class JHorizonPane extends JPanel {
    public final JTabbedPane tabs = new JTabbedPane();

    public JHorizonPane() {
        add(this.tabs);
    }

    // One tab per plot entry; the pane is shown only when the model has plots.
    public void setModel(final PlotManager model) {
        this.tabs.removeAll();
        model.plots = new ArrayList();
        for (Object o : model.plotsById.values()) {
            PlotEntry entry = (PlotEntry) o;
            PlotView view = new PlotView(model, entry);
            this.tabs.addTab(entry.title, view);
            model.plots.add(view);
        }
        setVisible(!model.plots.isEmpty());
        revalidate();
    }
}
