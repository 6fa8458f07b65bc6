/*
 * Runs zoom to fit on the tab currently selected in the main frame, and does nothing when that tab
 * reports that it cannot zoom to fit.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** View ▸ Zoom to fit on the selected tab. */
final class ZoomToFitAction extends AbstractAction {
    private final SystemInspector frame;

    ZoomToFitAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        final PluginTab tab = (PluginTab) frame.tabs.getSelectedComponent();
        if (tab.canZoomToFit())
            tab.zoomToFit();
    }
}
