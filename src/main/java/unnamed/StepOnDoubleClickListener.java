/*
 * Mouse listener that runs the panel's "step" action on a double click when that action is
 * enabled; the action map is expected to hold it, and it receives a null event.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StepOnDoubleClickListener
extends MouseAdapter {
    private TabPanel panel;

    StepOnDoubleClickListener(TabPanel panel) {
        this.panel = panel;
    }

    public final void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && panel.getActionMap().get("step").isEnabled()) {
            panel.getActionMap().get("step").actionPerformed(null);
        }
    }
}
