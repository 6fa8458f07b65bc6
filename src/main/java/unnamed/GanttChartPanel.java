/*
 * Draws a Gantt chart with one bar row per chart row, mapping time to x pixels as 5 + scale *
 * time, where scale is pixels per time unit. paintComponent fetches the current chart from the
 * model, and paintChart draws only the rows and bars that meet the clip, writing each bar's pixel
 * bounds back into the bar and marking the model's current time with a red line. Zooming changes
 * scale, recomputes the preferred size from the latest finite end time and moves the viewport so
 * the time under an anchor pixel stays put. The enclosing scroll pane relays scale changes to the
 * label panel and supplies the viewport.
 */
package unnamed;

import com.talvitec.model.system.GanttBar;
import com.talvitec.model.system.GanttChart;
import com.talvitec.model.system.GanttRow;
import com.talvitec.model.system.concrete.Limit;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

public final class GanttChartPanel extends JPanel implements MouseWheelListener {
    /**
     * Pixels per time unit; starts at 30, and zooming out stops at 0.1.
     */
    public Double scale;
    /**
     * Row height from the last paint's font metrics; zero until the first paint, so computeSize
     * before then counts 3 pixels per row.
     */
    private int fontHeight;
    private static final Color MARKER_COLOR = Color.LIGHT_GRAY;
    private int barHeight;
    private JScrollBar horizontalScrollBar;
    final GanttInfoPopup infoPopup;
    protected static ResourceBundle resourceBundle = ResourceBundle.getBundle("locale.Simulator");
    public final GanttScrollPane scrollPane;
    /**
     * Refreshed from the model on each paintComponent; null until the first paint and after
     * GanttScrollPane.reset, which the mouse handler checks before showing info.
     */
    public GanttChart chart;
    public GanttModel model;
    private final MouseInputAdapter mouseHandler;
    JPopupMenu popupMenu;

    public GanttChartPanel(GanttModel model, GanttScrollPane scrollPane) {
        scale = Double.valueOf(30D);
        fontHeight = 0;
        barHeight = 0;
        infoPopup = new GanttInfoPopup();
        mouseHandler = new GanttMouseHandler(this);
        this.scrollPane = scrollPane;
        scrollPane.setViewportView(this);

        if (model == null) {
            throw new IllegalArgumentException("gantt model must be non null");
        } else {
            this.model = model;
            setAutoscrolls(true);
            setBackground(Color.WHITE);
            popupMenu = new GanttPopupMenu(scrollPane);
            addMouseListener(mouseHandler);
            addMouseMotionListener(mouseHandler);
            addMouseWheelListener(this);
            horizontalScrollBar = scrollPane.getHorizontalScrollBar();
        }
    }

    /**
     * Inverse of toPixels without the 5-pixel margin, which callers subtract first; pixel 150 at
     * scale 30 is time 5.0.
     */
    final Double toTime(int pixelNo) {
        return (double) pixelNo / scale.doubleValue();
    }

    private int toPixels(double time) {
        return (int) (scale.doubleValue() * time);
    }

    public final void paintChart(Graphics2D graphics2d) {
        Rectangle rect = graphics2d.getClipBounds();
        // Bars are one text line high; rows sit barHeight + 3 pixels apart below a 5-pixel top
        // margin.
        barHeight = fontHeight = graphics2d.getFontMetrics().getMaxAscent() + graphics2d.getFontMetrics().getMaxDescent();

        for (int k = 0; k < chart.noOfRows(); k++) {
            GanttRow row = chart.getRow(k);
            int y = 5 + k * (barHeight + 3);
            // Rows only move down as k grows, so the first row starting below the clip ends the
            // loop.
            if (y > rect.getMaxY()) {
                break;
            }

            // Skips rows lying wholly above the clip.
            if (y + barHeight > rect.y) {
                for (int b = 0; b < row.noOfBars(); b++) {
                    GanttBar bar = row.getBar(b);
                    Color color;
                    int hueKey;

                    if ((hueKey = bar.value) == 0) {
                        color = Color.red;
                    } else if (hueKey == 1) {
                        color = Color.green;
                    } else {
                        // spread the remaining values over distinct hues
                        if (hueKey < 0) {
                            // Negative values are shifted to positive keys before hashing, e.g. -1
                            // becomes 32769.
                            hueKey = 32768 - hueKey;
                        }

                        // Value 2 gives (7589*6 + 65535) % 65536 = 45533, a hue of about 0.695.
                        hueKey = (7589 * (hueKey + 4) + 65535) % 65536;
                        color = new Color(Color.HSBtoRGB(hueKey / 65536.0F, 0.9F, 1.0F));
                    }

                    graphics2d.setColor(color);
                    // An unbounded start is drawn from x = 0 rather than after the margin.
                    bar.xStart = bar.fromTime.isUnbounded() ? 0 : 5 + toPixels(bar.fromTime.getDoubleValue());
                    bar.yStart = y;
                    int midY = bar.yStart + barHeight / 2;
                    bar.yEnd = bar.yStart + barHeight;

                    // An open end runs to the panel's right edge, so only the start marker is
                    // drawn.
                    if (bar.toTime.isUnbounded()) {
                        bar.xEnd = getWidth();
                        // The 3-pixel slack keeps a marker centred on a bar edge drawn when only
                        // the marker meets the clip.
                        if (bar.xEnd + 3 <= rect.x || bar.xStart - 3 >= rect.getMaxX()) {
                            continue;
                        }
                        graphics2d.fillRect(bar.xStart, bar.yStart, getWidth() - bar.xStart, barHeight);
                        drawMarker(graphics2d, bar.xStart - 3, midY - 3, bar.fromTime.isStrict(), rect);
                        continue;
                    }
                    // The end is placed like the start, so a bar with no lower bound ends at its time.
                    int barWidth = 5 + toPixels(bar.toTime.getValue()) - bar.xStart;
                    bar.xEnd = bar.xStart + barWidth;
                    if (bar.xEnd + 3 <= rect.x || bar.xStart - 3 >= rect.getMaxX()) {
                        continue;
                    }

                    graphics2d.fillRect(bar.xStart, bar.yStart, barWidth, barHeight);
                    drawMarker(graphics2d, bar.xStart - 3, midY - 3, bar.fromTime.isStrict(), rect);
                    drawMarker(graphics2d, bar.xEnd - 3, midY - 3, bar.toTime.isStrict(), rect);
                }

            }
        }

        // Drawn last at half opacity so bars stay visible under the current-time line; the
        // composite stays set on graphics2d afterwards.
        int x = 5 + toPixels(model.currentTime);
        graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5F));
        graphics2d.setColor(Color.RED);
        graphics2d.drawLine(x, rect.y, x, (int) rect.getMaxY());
    }

    /**
     * Draws a 6-pixel circle at (x, y), which callers offset by 3 to centre it on a bar edge:
     * filled grey for a strict bound, white with a grey ring otherwise. It returns early when the
     * circle's box misses drawRegion.
     */
    private static void drawMarker(Graphics2D graphics2d, int x, int y, boolean strict, Rectangle drawRegion) {
        if (drawRegion.getX() > (double) (x + 6) || drawRegion.getY() > (double) (y + 6) || drawRegion.getMaxX() < (double) x
                || drawRegion.getMaxY() < (double) y) {
            return;
        }
        if (strict) {
            graphics2d.setColor(MARKER_COLOR);
            graphics2d.fillOval(x, y, 6, 6);
        } else {
            graphics2d.setColor(Color.white);
            graphics2d.fillOval(x, y, 6, 6);
            graphics2d.setColor(MARKER_COLOR);
            graphics2d.drawOval(x, y, 6, 6);
        }
    }

    public final Dimension getChartSize() {
        return computeSize(scale.doubleValue());
    }

    private Dimension computeSize(double scale2) {
        // A 5-pixel margin and 20 pixels of right padding frame the time axis; scale 30 and max
        // time 10 give a width of 325.
        int h = 5 + (fontHeight + 3) * chart.noOfRows();
        int w = 5 + (int) (scale2 * getMaxTime()) + 20;
        return new Dimension(w, h);
    }

    public final void updateSize() {
        setPreferredSize(getChartSize());
        // One scroll step moves about one time unit; a scale below 1 makes the step 0.
        horizontalScrollBar.setUnitIncrement(scale.intValue());
        revalidate();
    }

    /**
     * Larger of the latest finite bar end and the current time, rounded up, e.g. 7.2 gives 8;
     * zoomAt does nothing while this is 0.
     */
    private int getMaxTime() {
        Limit limit = model.getChart().maximalNonInfiniteEndTime();
        double maxTime = limit.isUnbounded() ? 0.0D : limit.getValue();

        if (model.currentTime > maxTime) {
            maxTime = model.currentTime;
        }
        return (int) Math.ceil(maxTime);
    }

    /**
     * Returns to 30 pixels per unit; the scroll pane relays the scale to the ruler and repaints,
     * but the preferred size is not recomputed here.
     */
    public final void resetZoom() {
        scale = Double.valueOf(30D);
        scrollPane.updateScale();
    }

    final void setZoom(double d) {
        scale = Double.valueOf(d);
        repaint();
    }

    /**
     * Zooms by 1.7 around the centre of the visible area, or of the whole chart when it is
     * narrower than the viewport.
     */
    public final void zoom(boolean zoomIn) {
        JViewport viewport = (JViewport) getParent();
        int x = (int) viewport.getViewPosition().getX();
        x += Math.min((int) getPreferredSize().getWidth(), viewport.getWidth()) / 2;
        zoomAt(zoomIn, 1.7, x);
    }

    private void zoomAt(boolean zoomIn, double factor, int x) {
        if (getMaxTime() == 0) {
            return;
        }

        JViewport viewport = (JViewport) getParent();
        // When scrolled to the right edge, the anchor moves to the chart's end so the view stays
        // pinned there after zooming.
        if (viewport.getViewPosition().getX() + viewport.getWidth() == getPreferredSize().getWidth()) {
            x = (int) getPreferredSize().getWidth();
        }

        // Keeps the time under the anchor and the anchor's offset within the viewport, so that
        // time can be put back at the same screen position.
        double time = toTime(x - 5).doubleValue();
        int anchorOffset = x - (int) viewport.getViewPosition().getX();
        double newScale;
        if (zoomIn) {
            newScale = scale.doubleValue() * factor;
            // A saturated width cast makes 5 + Integer.MAX_VALUE + 20 wrap negative, so zooming in
            // that far caps scale at the one giving a width of 2147482647 pixels.
            if (newScale < scale.doubleValue() || computeSize(newScale).getWidth() < 0.0D) {
                scale = Double.valueOf(getScaleForWidth(2147482647));
            } else {
                scale = Double.valueOf(newScale);
            }
        } else {
            // Zooming out is floored at 0.1 pixels per time unit.
            scale = Double.valueOf(newScale = Math.max(scale.doubleValue() / factor, 0.1));
        }

        // find new x of the gantt chart
        int newX = Math.max(Math.min((5 + toPixels(time)) - anchorOffset, (int) computeSize(newScale).getWidth() - viewport.getWidth()), 0);
        // keep the current vertical position
        int newY = (int) viewport.getViewPosition().getY();
        // newX puts the remembered time back at the anchor offset, clamped between 0 and the new
        // width minus the viewport width.
        Point newViewPosition = new Point(newX, newY);
        // The position is applied through invokeLater so it runs after the layout queued by
        // updateSize has given the panel its new size.
        updateSize();
        SwingUtilities.invokeLater(new ViewPositionUpdater(viewport, newViewPosition));

        scrollPane.updateScale();
    }

    /**
     * Inverse of computeSize's width: (width - 25) / maxTime, so 325 pixels over 10 time units
     * gives 30.
     */
    public final double getScaleForWidth(int width) {
        return (double) (width - 20 - 5) / (double) getMaxTime();
    }

    @Override
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D graphics2d = (Graphics2D) g;

        // The chart is reread from the model on each paint, so a model switch shows on the next
        // repaint.
        chart = model.getChart();
        paintChart(graphics2d);
    }

    @Override
    public final void mouseWheelMoved(MouseWheelEvent mouseWheelEvent) {
        if (mouseWheelEvent.isControlDown()) {
            // With Ctrl held, wheel down zooms out and wheel up zooms in around the mouse x; a
            // zero rotation does nothing.
            int rotation = mouseWheelEvent.getWheelRotation();
            if (rotation > 0) {
                // 1.7F widens to 1.7000000476837158, not to 1.7.
                zoomAt(false, 1.7F, mouseWheelEvent.getX());
            } else if (rotation < 0) {
                zoomAt(true, 1.7F, mouseWheelEvent.getX());
            }
        } else if (mouseWheelEvent.isAltDown()) {
            JViewport viewport;
            Point point = (viewport = (JViewport) getParent()).getViewPosition();
            // Alt scrolls sideways by 3 pixels per scroll unit, so amount 3 and rotation 1 move 9
            // pixels; max is applied last, so a chart narrower than the viewport stays at 0.
            point.x += 3 * mouseWheelEvent.getScrollAmount() * mouseWheelEvent.getWheelRotation();
            point.x = Math.min((int) getPreferredSize().getWidth() - viewport.getWidth(), point.x);
            point.x = Math.max(point.x, 0);
            viewport.setViewPosition(point);
        } else {
            JViewport viewport;
            Point point1 = (viewport = (JViewport) getParent()).getViewPosition();
            // Without a modifier the same step scrolls vertically.
            point1.y += 3 * mouseWheelEvent.getScrollAmount() * mouseWheelEvent.getWheelRotation();
            point1.y = Math.min((int) getPreferredSize().getHeight() - viewport.getHeight(), point1.y);
            point1.y = Math.max(point1.y, 0);
            viewport.setViewPosition(point1);
        }
    }

}
