/*
 * Zooms the selected tab out, but only when that tab reports that it can zoom; otherwise the
 * action does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ZoomOutAction extends AbstractAction {
    private SystemInspector frame;

    ZoomOutAction(SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        PluginTab pluginTab = (PluginTab) frame.tabs.getSelectedComponent();
        if (pluginTab.canZoom()) {
            pluginTab.zoomOut();
        }
    }
}
