/*
 * Action that selects the first trace entry, doing nothing when the trace is empty or no entry is
 * currently selected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class FirstStepAction
extends AbstractAction {
    private SimulatorPanel panel;

    FirstStepAction(SimulatorPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        if (this.panel.traceModel.getSize() == 0 || this.panel.getSelectedTraceIndex() < 0) {
            return;
        }
        this.panel.selectTraceIndex(0);
    }
}
