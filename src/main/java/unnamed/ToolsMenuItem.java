package unnamed;

import java.awt.EventQueue;

import javax.swing.JDialog;
import javax.swing.JMenuItem;

/**
 * Tools menu item that shows a panel in a window of its own. The item follows the panel's
 * enabled state, and opening it asks for the system to be built as a tab switch would.
 */
final class ToolsMenuItem extends JMenuItem {
    private final SystemInspector frame;
    private final CoveragePanel panel;
    private JDialog window;

    ToolsMenuItem(SystemInspector frame, CoveragePanel panel) {
        super(panel.getTabName(), panel.getTabIcon());
        this.frame = frame;
        this.panel = panel;
        setToolTipText(panel.getTabTooltip());
        panel.addPropertyChangeListener("enabled", e -> setEnabled(panel.isEnabled()));
        addActionListener(e -> open());
    }

    private void open() {
        if (window == null) {
            window = new JDialog(frame, panel.getTabName(), false);
            window.add(panel);
            window.pack();
            window.setLocationRelativeTo(frame);
        }
        window.setVisible(true);
        panel.activate();
        EventQueue.invokeLater(frame.updateRunnable);
    }
}
