package unnamed;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** Holds one plot tab per plot entry of the concrete simulator. */
public class JHorizonPane extends JPanel {
    public final JTabbedPane tabs = new JTabbedPane();
    private PlotManager model;

    public JHorizonPane() {
        add(this.tabs);
    }

    public void setModel(final PlotManager model) {
        this.model = model;
    }
}
