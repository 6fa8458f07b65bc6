/*
 * Swing action that, when fired, asks its CoveragePanel to run the E<> query or queries picked in
 * that panel's query combo.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AddQueryAction extends AbstractAction {
    private final CoveragePanel panel;

    AddQueryAction(final CoveragePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(final ActionEvent event) {
        this.panel.runSelectedQueries();
    }
}
