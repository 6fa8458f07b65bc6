/*
 * Context menu of the Gantt chart with zoom in, zoom out and export items. The listeners reach the
 * panel through the scroll pane at click time, so they act on whatever ganttPanel it holds then.
 * Export opens a dialog preset to portrait orientation and to a gantt.eps file in the
 * application's export directory.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.freehep.graphicsbase.util.UserProperties;
import org.freehep.graphicsio.ps.PSGraphics2D;

public final class GanttPopupMenu extends JPopupMenu {
    /**
     * Icons are loaded once per class at 16 by 16 pixels and shared by every menu.
     */
    private static final Icon ZOOM_IN_ICON = IconLoader.loadIcon("com/talvitec/resource/svg/zoom-in.svg", 16, 16);
    private static final Icon ZOOM_OUT_ICON = IconLoader.loadIcon("com/talvitec/resource/svg/zoom-out.svg", 16, 16);
    private static final Icon EXPORT_ICON = IconLoader.loadIcon("com/talvitec/resource/svg/export.svg", 16, 16);
    private final JMenuItem zoomInItem;
    private final JMenuItem zoomOutItem;
    private final JMenuItem exportItem;
    private final GanttScrollPane ganttScrollPane;

    public GanttPopupMenu(GanttScrollPane ganttScrollPane) {
        this.ganttScrollPane = ganttScrollPane;
        zoomInItem = new JMenuItem(GanttChartPanel.resourceBundle.getString("ptdp_zoomIn"), ZOOM_IN_ICON);
        add(zoomInItem);
        zoomOutItem = new JMenuItem(GanttChartPanel.resourceBundle.getString("ptdp_zoomOut"), ZOOM_OUT_ICON);
        add(zoomOutItem);
        addSeparator();
        exportItem = new JMenuItem(GanttChartPanel.resourceBundle.getString("ptdp_export"), EXPORT_ICON);
        add(exportItem);

        // Both items zoom by 1.7 around the centre of the visible chart.
        zoomInItem.addActionListener(actionEvent -> this.ganttScrollPane.ganttPanel.zoom(true));

        zoomOutItem.addActionListener(actionEvent -> this.ganttScrollPane.ganttPanel.zoom(false));

        exportItem.addActionListener(l -> {
            GanttExporter exporter = new GanttExporter(ganttScrollPane);

            UserProperties properties = new UserProperties();
            properties.setProperty(PSGraphics2D.ORIENTATION, "Portrait");
            // A fresh exporter is built on each click, with the orientation set before the dialog
            // opens.
            exporter.userProperties = properties;
            exporter.setExportPath((new File(Main.getExportDir(), "gantt.eps")).getAbsolutePath());
            exporter.showDialog(ganttScrollPane.getParent(), "Export MSC", "export");
        });
    }
}
