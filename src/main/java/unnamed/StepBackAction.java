/*
 * Action that selects the previous trace entry, acting only when the current index is above 0 and
 * within the trace.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class StepBackAction
extends AbstractAction {
    private SimulatorPanel panel;

    StepBackAction(SimulatorPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        int index = this.panel.getSelectedTraceIndex();
        if (index > 0 && index < this.panel.traceModel.getSize()) {
            this.panel.selectTraceIndex(index - 1);
        }
    }
}
