package unnamed;

import com.talvitec.model.core2.DataSet2D;

import java.awt.Component;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/** A plot with its title, axes origin and scale, and a popup to export it or save its data. */
public class PlotPanel extends JPanel {
    JPopupMenu popupMenu;
    JComponent plotComponent;
    Point2D.Double origin;
    double scale;
    DataSet2D dataList;
    Component canvas;
    JLabel titleLabel;
    String fileName;
}
