package unnamed;

import javax.swing.table.DefaultTableCellRenderer;

final class FormattedCellRenderer extends DefaultTableCellRenderer {
	public final void setValue(Object value) {
		String v = value == null ? "" : OslcRequirementsDialog.dateFormat.format(value);
		this.setText(v);
	}
}
