/*
 * Swing action that, when fired, asks its CoveragePanel to run a depth search using that panel's
 * current depth field and combo choices.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AddDepthAction extends AbstractAction {
    private final CoveragePanel panel;

    AddDepthAction(final CoveragePanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent e) {
        this.panel.runDepthSearch();
    }
}
