/*
 * Renders table cells as text through the browser's shared date format, and as blank when the
 * value is null.
 */
package unnamed;

import javax.swing.table.DefaultTableCellRenderer;

final class FormattedCellRenderer extends DefaultTableCellRenderer {
	public final void setValue(Object value) {
		this.setText(value == null ? "" : OslcResourceBrowser.dateFormat.format(value));
	}
}
