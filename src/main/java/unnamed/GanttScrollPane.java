/*
 * Scroll pane holding the chart panel, row header and time ruler, keeping them on one model and
 * one scale; ganttPanel and labelPanel are assigned from outside.
 */
package unnamed;

import javax.swing.JScrollPane;

public class GanttScrollPane extends JScrollPane {
    public GanttChartPanel ganttPanel;
    public GanttHeader rowHeader;
    public GanttLabelPanel labelPanel;

    /**
     * Points all three views at the same model, then resets the zoom.
     */
    public final void setModel(GanttModel model) {
        ganttPanel.model = model;
        ganttPanel.resetZoom();
        rowHeader.model = model;
        labelPanel.model = model;
    }

    public final void createHeader() {
        // The header starts on an empty model until setModel replaces it.
        rowHeader = new GanttHeader(new GanttModel(), this);
    }

    public final void updateScale() {
        // Copies the panel's scale to the ruler, then repaints the chart.
        labelPanel.setScale(ganttPanel.scale.doubleValue());
        ganttPanel.setZoom(ganttPanel.scale.doubleValue());
    }

    // Drops the charts of the shown model and goes back to the default zoom.
    public final void reset() {
        ganttPanel.model.charts = new java.util.ArrayList();
        ganttPanel.model.currentIndex = 0;
        ganttPanel.model.setCurrentTime(0.0);
        // A null chart makes the mouse handler ignore left presses until the next paint.
        ganttPanel.chart = null;
        ganttPanel.resetZoom();
    }
}
