package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StepOnDoubleClickListener
extends MouseAdapter {
    private TabPanel window;

    StepOnDoubleClickListener(TabPanel window) {
        this.window = window;
    }

    public final void mouseClicked(MouseEvent e) {
        // A double click acts like the step action, but only while that action is enabled.
        if (e.getClickCount() == 2 && window.getActionMap().get("step").isEnabled()) {
            window.getActionMap().get("step").actionPerformed(null);
        }
    }
}
