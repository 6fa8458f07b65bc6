/*
 * Runnable that sets a viewport to a stored position; GanttChartPanel queues it with invokeLater
 * after zooming.
 */
package unnamed;

import java.awt.Point;

import javax.swing.JViewport;

final class ViewPositionUpdater implements Runnable {
    private JViewport viewport;
    private Point position;

    public ViewPositionUpdater(JViewport viewport, Point position) {
        this.viewport = viewport;
        this.position = position;
    }

    @Override
    public final void run() {
        viewport.setViewPosition(position);
    }
}
