package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Zooms the Gantt chart so it fits the visible width. */
final class GanttZoomFitAction extends AbstractAction {
    private final SimulatorPanel panel;

    GanttZoomFitAction(final SimulatorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        GanttScrollPane pane = this.panel.ganttPane;
        GanttChartPanel chart = pane.ganttPanel;
        chart.chart = chart.model.getChart();
        // With no time span there is nothing to fit (the scale would be infinite).
        double scale = chart.getScaleForWidth(pane.getViewport().getExtentSize().width);
        if (!Double.isFinite(scale) || scale <= 0.0) {
            return;
        }
        chart.scale = Double.valueOf(scale);
        chart.updateSize();
        pane.updateScale();
    }
}
