package unnamed;

import com.talvitec.plugin.PluginWorkspace;

import javax.swing.Icon;

/**
 * A tab the tab listeners work with. Built-in tabs extend it; a plugin's workspace is shown in
 * one made from it.
 */
public class PluginTab extends TabComponent {
    private final PluginWorkspace workspace;

    protected PluginTab() {
        this.workspace = null;
    }

    public PluginTab(final PluginWorkspace workspace) {
        this.workspace = workspace;
        add(workspace.getComponent());
    }

    @Override
    public String getTabName() {
        return this.workspace.getTitle();
    }

    @Override
    public String getTabTooltip() {
        return this.workspace.getTitleToolTip();
    }

    @Override
    public Icon getTabIcon() {
        return this.workspace.getIcon();
    }

    @Override
    public int getTabPriority() {
        return this.workspace == null ? super.getTabPriority() : this.workspace.getPriority();
    }
}
