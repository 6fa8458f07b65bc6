/*
 * Grows a drawing editor's stored extent (minX, minY, maxX, maxY) so that it covers the union of
 * its elements' bounds. The extent is never shrunk here. The editor is revalidated, updated and
 * repainted only when at least one side actually grew.
 */
package unnamed;

import java.awt.geom.Rectangle2D;

final class BoundsUpdater implements Runnable {
    private DrawingEditor editor;

    BoundsUpdater(DrawingEditor drawingEditor) {
        editor = drawingEditor;
    }

    @Override
    public final void run() {
        // Cleared before the recomputation, which marks the pending request as handled.
        editor.boundsPending = false;

        Rectangle2D bounds = editor.elements.getBounds();
        boolean flag = false;

        // Example: with minX 0 and element bounds starting at -20, minX becomes -20 and the
        // refresh below runs.
        if (bounds.getMinX() < editor.minX) {
            editor.minX = bounds.getMinX();
            flag = true;
        }
        if (bounds.getMinY() < editor.minY) {
            editor.minY = bounds.getMinY();
            flag = true;
        }
        if (bounds.getMaxX() > editor.maxX) {
            editor.maxX = bounds.getMaxX();
            flag = true;
        }
        if (bounds.getMaxY() > editor.maxY) {
            editor.maxY = bounds.getMaxY();
            flag = true;
        }

        if (flag) {
            editor.revalidate();
            editor.updateBounds();
            editor.repaint();
        }
    }
}
