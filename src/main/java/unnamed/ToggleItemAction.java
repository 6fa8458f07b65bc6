/*
 * Toggles one label kind on the selected tab: the action command names the label, and the state of
 * the source check box menu item gives its visibility.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

final class ToggleItemAction extends AbstractAction {
    private SystemInspector frame;

    ToggleItemAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        PluginTab tab = (PluginTab) frame.tabs.getSelectedComponent();
        tab.setLabelVisible(e.getActionCommand(), ((JCheckBoxMenuItem) e.getSource()).getState());
    }
}
