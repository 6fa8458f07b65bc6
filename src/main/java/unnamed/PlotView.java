/*
 * Paints every series of one plot entry as polylines in cycling colours, fitted to the data's
 * bounds, with a red vertical cursor at the current time. refresh rebuilds the series from the
 * manager's data and setTime moves the cursor, and each then repaints. Every paint recomputes
 * origin and scale and writes them into the inherited fields. The popup menu and one mouse
 * handler, registered as both listeners, are attached to the canvas.
 */
package unnamed;

import com.talvitec.model.core2.Data2D;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/** Draws the series of one plot, with a cursor at the current time. */
public class PlotView extends PlotPanel {
    /**
     * Colours repeat in a cycle, so the seventh series is drawn blue again.
     */
    private static final Color[] COLORS = { Color.BLUE, Color.RED, new Color(0, 150, 0), Color.MAGENTA, Color.ORANGE, Color.CYAN.darker() };
    /**
     * Pixels kept free on every side of the plot box for axis values and series titles.
     */
    private static final int MARGIN = 30;
    private final PlotManager manager;
    private final PlotEntry entry;
    double time = 0.0;

    public PlotView(final PlotManager manager, final PlotEntry entry) {
        super();
        this.manager = manager;
        this.entry = entry;
        setLayout(new BorderLayout());
        this.origin = new Point2D.Double();
        this.scale = 1.0;
        this.titleLabel = new JLabel(entry.title, JLabel.CENTER);
        add(this.titleLabel, BorderLayout.NORTH);
        this.plotComponent = new JComponent() {
            @Override
            protected void paintComponent(final Graphics g) {
                paintPlot((Graphics2D) g, getWidth(), getHeight());
            }
        };
        this.plotComponent.setOpaque(true);
        this.plotComponent.setBackground(Color.WHITE);
        this.canvas = this.plotComponent;
        add(this.plotComponent, BorderLayout.CENTER);
        this.popupMenu = new JPopupMenu();
        this.popupMenu.add(new ExportPlotAction(this, GanttChartPanel.resourceBundle.getString("ptdp_export")));
        this.popupMenu.add(new SavePlotDataAction(this, "Save data..."));
        PlotMouseHandler handler = new PlotMouseHandler(this);
        this.plotComponent.addMouseListener(handler);
        this.plotComponent.addMouseMotionListener(handler);
        refresh();
    }

    // Takes this plot's series from the manager's data, or empty series before any data came.
    public void refresh() {
        this.dataList = this.entry.buildDataSet(this.manager.data);
        repaint();
    }

    public void setTime(final double time) {
        this.time = time;
        repaint();
    }

    private void paintPlot(final Graphics2D g, final int w, final int h) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        for (Data2D d : this.dataList) {
            for (Point2D.Double p : d) {
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
                minY = Math.min(minY, p.y);
                maxY = Math.max(maxY, p.y);
            }
        }
        // With no points at all, min stays at +infinity above max at -infinity, so a default frame
        // of 0..10 by 0..1 is drawn.
        if (minX > maxX) {
            minX = 0.0;
            maxX = 10.0;
            minY = 0.0;
            maxY = 1.0;
        }
        // The x range is stretched to the current time so the cursor stays inside the box.
        maxX = Math.max(maxX, this.time);
        // A single point or a flat series gives a zero range; adding one avoids division by zero,
        // e.g. all y = 5 becomes 5..6.
        if (maxX <= minX) {
            maxX = minX + 1.0;
        }
        if (maxY <= minY) {
            maxY = minY + 1.0;
        }
        // The box is at least 1 pixel wide and high, even when the component is smaller than two
        // margins.
        int pw = Math.max(1, w - 2 * MARGIN), ph = Math.max(1, h - 2 * MARGIN);
        this.origin.x = minX;
        this.origin.y = minY;
        // Pixels per x unit: a 400-pixel box over x 0..10 gives 40.
        this.scale = pw / (maxX - minX);
        double yScale = ph / (maxY - minY);
        g.setColor(Color.GRAY);
        g.drawRect(MARGIN, MARGIN, pw, ph);
        g.drawString(format(minX), MARGIN, h - MARGIN / 3);
        g.drawString(format(maxX), MARGIN + pw - 20, h - MARGIN / 3);
        g.drawString(format(maxY), 2, MARGIN);
        g.drawString(format(minY), 2, MARGIN + ph);
        int c = 0;
        for (Iterator<Data2D> it = this.dataList.iterator(); it.hasNext(); c++) {
            Data2D d = it.next();
            g.setColor(COLORS[c % COLORS.length]);
            // Series titles are placed 60 pixels apart along the top margin.
            g.drawString(d.getTitle(), MARGIN + 5 + 60 * c, MARGIN - 4);
            int px = -1, py = -1;
            for (Point2D.Double p : d) {
                int x = MARGIN + (int) ((p.x - minX) * this.scale);
                // Screen y grows downward, so the value is measured up from the box's bottom edge
                // at MARGIN + ph.
                int y = MARGIN + ph - (int) ((p.y - minY) * yScale);
                // A negative px marks the first point, which only sets the start of the next
                // segment; real points land at MARGIN or more because p.x is never below minX.
                if (px >= 0) {
                    g.drawLine(px, py, x, y);
                }
                px = x;
                py = y;
            }
        }
        int tx = MARGIN + (int) ((this.time - minX) * this.scale);
        g.setColor(Color.RED);
        g.drawLine(tx, MARGIN, tx, MARGIN + ph);
    }

    private static String format(final double v) {
        // Whole numbers print without decimals (10.0 as "10"), others with two (2.5 as "2.50").
        return v == Math.rint(v) ? Long.toString((long) v) : String.format("%.2f", v);
    }
}
