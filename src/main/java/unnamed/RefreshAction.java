/*
 * Binds a Swing action to the given panel's refreshSelectedState, so triggering it refreshes the
 * state selected there.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The concrete simulator's refresh action. */
final class RefreshAction extends AbstractAction {
    private final SimulatorPanel panel;

    RefreshAction(final SimulatorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.panel.refreshSelectedState();
    }
}
