/*
 * Zooms the selected tab in, but only when that tab reports that it can zoom; otherwise the action
 * does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ZoomInAction extends AbstractAction {
    private SystemInspector frame;

    ZoomInAction(SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        PluginTab pluginTab = (PluginTab) frame.tabs.getSelectedComponent();
        if (pluginTab.canZoom()) {
            pluginTab.zoomIn();
        }
    }
}
