/*
 * Action that selects the next trace entry, acting only when a valid index is selected and it is
 * not the last.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class StepForwardAction
extends AbstractAction {
    private SimulatorPanel panel;

    StepForwardAction(SimulatorPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        int index = this.panel.getSelectedTraceIndex();
        if (index >= 0 && index < this.panel.traceModel.getSize() - 1) {
            this.panel.selectTraceIndex(index + 1);
        }
    }
}
