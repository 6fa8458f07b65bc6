package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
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
        setBackground(Color.WHITE);
        pane.setColumnHeaderView(this);
    }

    // Pixels per time unit, as in the chart below.
    public void setScale(final double scale) {
        this.scale = scale;
        revalidate();
        repaint();
    }

    // As wide as the chart below, and one line of text plus the tick marks high.
    public Dimension getLabelPanelSize() {
        FontMetrics fm = getFontMetrics(getFont());
        int width = this.pane.ganttPanel == null ? 0 : this.pane.ganttPanel.getPreferredSize().width;
        return new Dimension(width, fm.getHeight() + 8);
    }

    @Override
    public Dimension getPreferredSize() {
        return getLabelPanelSize();
    }

    // A tick every 1, 2 or 5 times a power of ten units, at least 50 pixels apart; time t is at
    // x = 5 + scale * t as in the chart.
    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);
        if (this.scale <= 0.0) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        int h = getHeight();
        double step = Math.pow(10.0, Math.floor(Math.log10(50.0 / this.scale)));
        if (step * this.scale < 50.0) {
            step *= 2.0;
        }
        if (step * this.scale < 50.0) {
            step *= 2.5;
        }
        g.setColor(Color.BLACK);
        int width = Math.max(getWidth(), getLabelPanelSize().width);
        for (int i = 0; 5 + i * step * this.scale <= width; i++) {
            double t = i * step;
            int x = 5 + (int) (t * this.scale);
            g.drawLine(x, h - 6, x, h - 1);
            String s = t == Math.rint(t) ? Long.toString((long) t) : Double.toString(Math.round(t * 1000.0) / 1000.0);
            g.drawString(s, x + 2, fm.getAscent() + 1);
        }
        g.drawLine(0, h - 1, width, h - 1);
    }
}
