/*
 * Handles mouse input on the Gantt panel: a left press shows the info popup for the time under the
 * cursor, release hides it, and the context menu opens on the platform's popup trigger.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class GanttMouseHandler extends MouseInputAdapter {
    private GanttChartPanel panel;

    GanttMouseHandler(GanttChartPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        // Both press and release are checked because platforms differ in which event is the popup
        // trigger.
        if (event.isPopupTrigger()) {
            panel.popupMenu.show(event.getComponent(), event.getX(), event.getY());
        }
        if (event.getButton() != MouseEvent.BUTTON1 || panel.chart == null) {
            return;
        }

        // Subtracts the chart's 5-pixel left margin before converting to time.
        int mouseX = event.getPoint().x - 5;
        Double time = panel.toTime(mouseX);
        panel.infoPopup.showAt(panel.chart, time.doubleValue(), event);
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        if (event.isPopupTrigger()) {
            panel.popupMenu.show(event.getComponent(), event.getX(), event.getY());
        }
        panel.infoPopup.setVisible(false);
    }

    @Override
    public final void mouseMoved(MouseEvent event) {
        if (panel.isEnabled()) {
            panel.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
        }
    }
}
