/*
 * Draws the column of row names beside a Gantt chart and installs itself as the row header of the
 * given scroll pane. Sizing and painting both read the current chart from the shared GanttModel on
 * each call, so the column follows whichever step the model points at. Row k sits at y = 5 +
 * k·(barHeight + 3), where barHeight is the font's maximum ascent plus maximum descent. The
 * preferred size uses the same spacing, so every painted name fits.
 */
package unnamed;

import com.talvitec.model.system.GanttChart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

/** The left column of a Gantt chart, naming its rows. */
public final class GanttHeader extends JPanel {
    GanttModel model;

    public GanttHeader(final GanttModel model, final GanttScrollPane pane) {
        this.model = model;
        setBackground(Color.WHITE);
        pane.setRowHeaderView(this);
    }

    // The widest row name plus a margin, and the rows at the chart's spacing (bar height + 3
    // from y = 5).
    public Dimension getHeaderSize() {
        FontMetrics fm = getFontMetrics(getFont());
        GanttChart chart = this.model.getChart();
        int w = 0;
        for (int k = 0; k < chart.noOfRows(); k++) {
            w = Math.max(w, fm.stringWidth(chart.getRow(k).name));
        }
        int barHeight = fm.getMaxAscent() + fm.getMaxDescent();
        // For example, 4 rows with barHeight 15 give a height of 5 + 4·18 = 77.
        return new Dimension(w + 10, 5 + chart.noOfRows() * (barHeight + 3));
    }

    @Override
    public Dimension getPreferredSize() {
        return getHeaderSize();
    }

    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);
        FontMetrics fm = g.getFontMetrics();
        GanttChart chart = this.model.getChart();
        int barHeight = fm.getMaxAscent() + fm.getMaxDescent();
        g.setColor(Color.BLACK);
        for (int k = 0; k < chart.noOfRows(); k++) {
            g.drawString(chart.getRow(k).name, 5, 5 + k * (barHeight + 3) + fm.getMaxAscent());
        }
    }
}
