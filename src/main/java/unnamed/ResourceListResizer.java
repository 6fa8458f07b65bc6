/*
 * Keeps the browser's resource list showing as many rows as fit its height. This is recomputed on
 * resize and when the list is shown. Moves and hides are ignored.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class ResourceListResizer implements ComponentListener {
	private OslcResourceBrowser owner;

	ResourceListResizer(OslcResourceBrowser owner) {
		this.owner = owner;
	}

	public final void componentResized(ComponentEvent e) {
		// Integer division drops a partial row: a height of 210 with 20-pixel cells gives 10. It
		// needs a positive fixed cell height.
		this.owner.resourceList.setVisibleRowCount(this.owner.resourceList.getHeight()/ this.owner.resourceList.getFixedCellHeight());
	}

	public final void componentMoved(ComponentEvent e) {
	}

	public final void componentShown(ComponentEvent e) {
		this.owner.resourceList.setVisibleRowCount(this.owner.resourceList.getHeight()/ this.owner.resourceList.getFixedCellHeight());
	}

	public final void componentHidden(ComponentEvent e) {
	}
}
