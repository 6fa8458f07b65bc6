package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/** The time ruler above a Gantt chart. */
public final class GanttLabelPanel extends JPanel {
    GanttModel model;
    private final GanttScrollPane pane;
    private double scale;

    public GanttLabelPanel(final GanttModel model, final GanttScrollPane pane) {
        this.model = model;
        this.pane = pane;
        pane.setColumnHeaderView(this);
    }

    // Pixels per time unit, as in the chart below.
    public void setScale(final double scale) {
        this.scale = scale;
        repaint();
    }

    public Dimension getLabelPanelSize() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);
    }
}
