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
        throw new UnsupportedOperationException("not written yet");
    }
}
