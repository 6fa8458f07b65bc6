package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

final class ToggleItemAction extends AbstractAction {
    private SystemInspector frame;

    ToggleItemAction(SystemInspector model) {
        frame = model;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        PluginTab c = (PluginTab) frame.tabs.getSelectedComponent();
        // The action command names the label. The source must be a JCheckBoxMenuItem, and its
        // state becomes the label's visibility.
        c.setLabelVisible(e.getActionCommand(), ((JCheckBoxMenuItem) e.getSource()).getState());
    }
}
