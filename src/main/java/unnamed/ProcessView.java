/*
 * Paints one simulator process: its name at the top, then its template scaled by zoom, with
 * visited elements highlighted from coverage and the current edge and location in red. setTemplate
 * computes a bounding box over all nodes and edge points and pads it. setZoom turns that box into
 * the preferred size, and paintComponent maps template coordinates through the same box, so
 * setTemplate must run before the box is valid. setLocation and setEdge only store their element
 * and repaint.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.Translator;
import com.talvitec.model.core2.Constants;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Template;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** Draws one process of a simulator: its template, current location and the edge in view. */
public class ProcessView extends JPanel {
    /**
     * Padding in template units around the elements.
     */
    private static final int MARGIN = 40;
    /**
     * Pixel height kept for the name above the drawing.
     */
    private static final int TITLE = 20;
    /**
     * Translucent blue (alpha 0x90), so the template stays visible beneath the marks.
     */
    private static final Color VISITED_COL = new Color(0x3c, 0x78, 0xd8, 0x90);
    final String name;
    // Visit counts of this process's locations and edges.
    final CoverageData coverage = new CoverageData();
    Template template;
    Location location;
    Edge edge;
    double zoom = 1.0;
    private int minX, minY, maxX, maxY;

    public ProcessView(final TabPanel owner, final String name, final Translator translator) {
        this.name = name;
        this.coverage.processName = name;
        setBackground(Constants.PROCESS_FILL_COL);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
    }

    public void setTemplate(final Template template) {
        this.template = template;
        this.coverage.template = template;
        // The extremes start reversed, so the first include sets all four.
        minX = minY = Integer.MAX_VALUE;
        maxX = maxY = Integer.MIN_VALUE;
        for (Node n = template == null ? null : template.getFirst(); n != null; n = n.getNext()) {
            if (n instanceof Edge) {
                final List<Point> points = TemplateDrawingEditor.points((Edge) n);
                // A null point list adds nothing to the bounds.
                for (int i = 0; points != null && i < points.size(); ++i) {
                    include(points.get(i).x, points.get(i).y);
                }
            }
            else {
                include(n.getX(), n.getY());
            }
        }
        // A null or empty template leaves min above max; a zero box is used, so only the padding
        // gives the panel its size.
        if (minX > maxX) {
            minX = minY = maxX = maxY = 0;
        }
        minX -= MARGIN;
        minY -= MARGIN;
        // Room for the labels right of and below the elements.
        maxX += 3 * MARGIN;
        maxY += MARGIN;
        // The preferred size is recomputed at the current zoom for the new box.
        setZoom(this.zoom);
    }

    private void include(final int x, final int y) {
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
    }

    void setZoom(final double zoom) {
        this.zoom = zoom;
        // A box 200 units wide at zoom 1.5 gives 302 pixels; the extra 2 match the one-pixel
        // translate at paint and the line border.
        setPreferredSize(new Dimension((int) ((maxX - minX) * zoom) + 2, (int) ((maxY - minY) * zoom) + TITLE + 2));
        revalidate();
        repaint();
    }

    public void setLocation(final Location location) {
        this.location = location;
        repaint();
    }

    public void setEdge(final Edge edge) {
        this.edge = edge;
        repaint();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(Color.BLACK);
        g2.drawString(this.name, 6, 15);
        if (this.template != null) {
            // The order matters: shift below the border and title, scale, then move the box's
            // corner to the origin, so template point (minX, minY) lands at pixel (1, TITLE + 1).
            g2.translate(1, TITLE + 1);
            g2.scale(this.zoom, this.zoom);
            g2.translate(-minX, -minY);
            TemplateDrawingEditor.paintTemplate(g2, this.template, Main.displayOptions, null);
            // Visited marks are drawn before the current elements so the red ones stay on top.
            if (this.coverage.enabled) {
                g2.setColor(VISITED_COL);
                g2.setStroke(new BasicStroke(4f));
                for (Node n = this.template.getFirst(); n != null; n = n.getNext()) {
                    if (this.coverage.getMarks(n) > 0) {
                        paintElement(g2, n, true);
                    }
                }
            }
            g2.setColor(Color.RED);
            g2.setStroke(new BasicStroke(3f));
            if (this.edge != null) {
                paintElement(g2, this.edge, false);
            }
            if (this.location != null) {
                paintElement(g2, this.location, false);
            }
        }
        g2.dispose();
    }

    // A visited location is filled, the current one ringed; an edge is drawn over its line.
    private static void paintElement(final Graphics2D g, final Element element, final boolean fill) {
        final int r = TemplateDrawingEditor.R;
        if (element instanceof Edge) {
            final List<Point> points = TemplateDrawingEditor.points((Edge) element);
            // The loop starts at 1 and draws one segment between each pair of consecutive points.
            for (int i = 1; points != null && i < points.size(); ++i) {
                g.drawLine(points.get(i - 1).x, points.get(i - 1).y, points.get(i).x, points.get(i).y);
            }
        }
        else if (fill) {
            g.fillOval(element.getX() - r, element.getY() - r, 2 * r, 2 * r);
        }
        else {
            // The ring lies 2 pixels outside the location circle of radius R.
            g.drawOval(element.getX() - r - 2, element.getY() - r - 2, 2 * r + 4, 2 * r + 4);
        }
    }
}
