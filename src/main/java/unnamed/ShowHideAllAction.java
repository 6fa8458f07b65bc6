/*
 * Shows or hides every label kind at once. The action command, "true" or "false", sets all eight
 * view menu check items and the matching label visibility on the selected tab.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowHideAllAction extends AbstractAction {
    private SystemInspector frame;

    ShowHideAllAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        boolean value;
        // Any other command throws a RuntimeException before a menu item or tab is touched.
        if (e.getActionCommand().equals("true")) {
            value = true;
        } else {
            if (!e.getActionCommand().equals("false")) {
                throw new RuntimeException("Unknown truth value");
            }
            value = false;
        }

        frame.showGuardItem.setSelected(value);
        frame.showSelectionItem.setSelected(value);
        frame.showSyncItem.setSelected(value);
        frame.showUpdateItem.setSelected(value);
        frame.showInvariantItem.setSelected(value);
        frame.showExponentialRateItem.setSelected(value);
        frame.showProbabilityItem.setSelected(value);
        frame.showCommentsItem.setSelected(value);

        PluginTab tab = (PluginTab)frame.tabs.getSelectedComponent();
        // Label names pair with the menu items above in the same order; the update item maps to
        // "assign" and the selection item maps to "select".
        tab.setLabelVisible("guard", value);
        tab.setLabelVisible("select", value);
        tab.setLabelVisible("sync", value);
        tab.setLabelVisible("assign", value);
        tab.setLabelVisible("invariant", value);
        tab.setLabelVisible("exponentialrate", value);
        tab.setLabelVisible("probability", value);
        tab.setLabelVisible("comments", value);
    }
}
