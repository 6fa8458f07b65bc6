/*
 * Sets the owning simulator panel's delay to zero, then moves the Gantt chart's current time to
 * the panel's resulting time and repaints the chart.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

 final class ResetDelayAction extends AbstractAction {
    private SimulatorPanel owner;

    ResetDelayAction(SimulatorPanel panel) {
        owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.setDelay(0.0D);
        owner.ganttModel.setCurrentTime(owner.getCurrentTime());
        owner.ganttPane.ganttPanel.repaint();
    }
}
