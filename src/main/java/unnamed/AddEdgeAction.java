/*
 * Swing action that, when fired, asks its CoveragePanel to run edge coverage for the edges picked
 * in that panel's process and edge combos.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AddEdgeAction extends AbstractAction {
    private final CoveragePanel panel;

    AddEdgeAction(final CoveragePanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent e) {
        this.panel.runSelectedEdges();
    }
}
