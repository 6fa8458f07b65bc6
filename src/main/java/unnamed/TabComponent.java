package unnamed;

import com.talvitec.model.core2.CommandManager;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A tab of the main window. The defaults below describe a tab without undo, zoom or labels that
 * needs the engine server; tabs that have one of these override the matching methods.
 */
public abstract class TabComponent extends JPanel {

    protected TabComponent() {
        super(new BorderLayout());
    }

    public abstract String getTabName();

    public abstract String getTabTooltip();

    public abstract Icon getTabIcon();

    // Tabs are ordered by this value where plugin tabs are inserted.
    public int getTabPriority() {
        return 0;
    }

    // Preferred width, or -1 for none.
    public int getTabWidth() {
        return -1;
    }

    public boolean isAvailableOffline() {
        return false;
    }

    public CommandManager getCommandManager() {
        return null;
    }

    // Called when the tab is selected and when it stops being selected.
    public void activate() {
    }

    public void deactivate() {
    }

    public void refresh() {
    }

    public boolean canZoom() {
        return false;
    }

    public boolean canZoomToFit() {
        return false;
    }

    public void zoomIn() {
    }

    public void zoomOut() {
    }

    public void zoomToFit() {
    }

    public void setZoom(final double zoom) {
    }

    public void setLabelVisible(final String label, final boolean visible) {
    }
}
