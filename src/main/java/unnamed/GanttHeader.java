package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/** The left column of a Gantt chart, naming its rows. */
public final class GanttHeader extends JPanel {
    GanttModel model;
    private final GanttScrollPane pane;

    public GanttHeader(final GanttModel model, final GanttScrollPane pane) {
        this.model = model;
        this.pane = pane;
        pane.setRowHeaderView(this);
    }

    public Dimension getHeaderSize() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);
    }
}
