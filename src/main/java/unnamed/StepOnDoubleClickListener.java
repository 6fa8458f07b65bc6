package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StepOnDoubleClickListener
extends MouseAdapter {
    private SimulatorPanel2 window;

    StepOnDoubleClickListener(SimulatorPanel2 window) {
        this.window = window;
    }

    public final void mouseClicked(MouseEvent e) {
        // A double click acts like the step action, but only while that action is enabled.
        if (e.getClickCount() == 2 && window.stepAction.isEnabled()) {
            window.stepAction.actionPerformed(null);
        }
    }
}
