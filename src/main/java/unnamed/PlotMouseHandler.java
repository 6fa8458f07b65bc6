/*
 * Listens on the plot panel for popup triggers on press and release. On each mouse move it builds
 * an HTML tooltip from the samples nearest the pointer's x position. The pointer x is converted to
 * a data x with the panel's origin and scale, then each data series is asked for its nearest
 * sample.
 */
package unnamed;

import com.talvitec.model.core2.Data2D;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Iterator;

/**
 * mouse listener for popup menu and sample tooltips
 */
final class PlotMouseHandler extends MouseAdapter {
	private PlotPanel plotPanel;

	/**
	 * @param plotPanel
	 *            component
	 */
	PlotMouseHandler(PlotPanel plotPanel) {
		this.plotPanel = plotPanel;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	/**
	 * Both press and release are checked because platforms differ in which of them is the popup
	 * trigger.
	 */
	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger())
			plotPanel.popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
		// Moves over any other component are ignored, so their tooltips are left alone.
		if (e.getComponent() != plotPanel.plotComponent) {
			return;
		}
		float x = e.getX();
		float y = e.getY();
		if (x >= plotPanel.plotComponent.getX() && x < plotPanel.plotComponent.getX() + plotPanel.plotComponent.getWidth() && y >= plotPanel.plotComponent.getY() && y < plotPanel.plotComponent.getY() + plotPanel.plotComponent.getHeight()) {
			// Pixel to data x is origin.x plus the pixel offset divided by scale; for example,
			// origin 10, offset 50 px and scale 5 give 20.
			double px = plotPanel.origin.x + (x - plotPanel.plotComponent.getX()) / plotPanel.scale;
			StringBuilder tip = new StringBuilder();
			tip.append("<html>");
			// Up to twelve series are listed, one per line; with thirteen or more, only the max
			// and min corners of the nearest samples are shown.
			if (plotPanel.dataList.size() < 13) {
				for (Iterator iter = plotPanel.dataList.iterator(); iter.hasNext();) {
					Data2D d2 = (Data2D) iter.next();
					Point2D.Double dot = d2.getNearestSampleAt(px);
					// The builder starts with the six characters of <html>, so any greater length
					// means a line is already there and needs a break before the next.
					if (tip.length() > 6)
						tip.append("<br>");
					if (dot != null) {
						tip.append("(").append(dot.x).append("; ").append(dot.y).append(")");
					} else {
						tip.append(dot);
					}
				}
			} else {
				Point2D.Double min = new Point2D.Double(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY), max = new Point2D.Double(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
				for (Iterator iter = plotPanel.dataList.iterator(); iter.hasNext();) {
					Data2D d2 = (Data2D) iter.next();
					Point2D.Double dot = d2.getNearestSampleAt(px);
					if (dot == null)
						continue;
					if (dot.x < min.x)
						min.x = dot.x;
					if (dot.x > max.x)
						max.x = dot.x;
					if (dot.y < min.y)
						min.y = dot.y;
					if (dot.y > max.y)
						max.y = dot.y;
				}
				tip.append("max: (").append(max.x).append("; ").append(max.y).append(")<br>");
				tip.append("min: (").append(min.x).append("; ").append(min.y).append(")");
			}
			// A length of exactly 6 means nothing was added, so the tooltip is removed instead of
			// showing an empty one.
			if (tip.length() > 6) {
				plotPanel.plotComponent.setToolTipText(tip.append("</html>").toString());
			} else {
				plotPanel.plotComponent.setToolTipText(null);
			}
		} else {
			plotPanel.plotComponent.setToolTipText(null);
		}
	}
}
