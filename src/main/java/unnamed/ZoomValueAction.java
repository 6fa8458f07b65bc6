/*
 * Sets the selected tab's zoom to the number in the action command; e.g. "1.5" gives 1.5. The
 * command is parsed before the canZoom check, so a non-numeric command throws even when zooming is
 * off.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ZoomValueAction extends AbstractAction {
    private SystemInspector frame;

    ZoomValueAction(SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        PluginTab pluginTab = (PluginTab) frame.tabs.getSelectedComponent();
        double zoom = Double.valueOf(actionEvent.getActionCommand());
        if (pluginTab.canZoom()) {
            pluginTab.setZoom(zoom);
        }
    }
}
