/*
 * Table model that reads its rows directly from the browser's resources array and its columns from
 * columnNames and columnClasses. After the array is replaced, fireTableDataChanged is enough to
 * refresh the table.
 */
package unnamed;

import org.talvitec.oslc.AuthoredVersionedResource;

final class ResourceTableModel extends javax.swing.table.AbstractTableModel {
	private OslcResourceBrowser browser;

	ResourceTableModel(OslcResourceBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public final int getColumnCount() {
		return browser.columnNames.length;
	}

	@Override
	public final String getColumnName(int columnIndex) {
		return browser.columnNames[columnIndex];
	}
	
	@Override
	public final Class<?> getColumnClass(int columnIndex) {
		return browser.columnClasses[columnIndex];
	}
	
	@Override
	public final int getRowCount() {
		return browser.resources.length;
	}

	@Override
	public final Object getValueAt(int rowIndex, int columnIndex) {
		AuthoredVersionedResource resource;
		
		// A row past the end of the current array yields null instead of throwing.
		if (rowIndex >= browser.resources.length) {
			return null;
		}
		
		resource = browser.resources[rowIndex];
		
		// Columns 0, 1 and 2 are the short title, the title and the modified date; any other
		// column yields null.
		switch (columnIndex) {
		case 0:
			return resource.getShortTitle();
		case 1:
			return resource.getTitle();
		case 2:
			return resource.getModified();
		}
		
		return null;
	}
}
