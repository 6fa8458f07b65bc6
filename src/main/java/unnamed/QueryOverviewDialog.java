/*
 * Shows the queries of a QueryListModel in a sortable five-column table inside a dialog.
 * OverviewTableModel keeps no copy of the queries: it reads every cell straight from the list
 * model on each request. It also registers as a listener on that model, so any list event redraws
 * the whole table. The first column holds a status icon from QueryPanel, chosen by the result's
 * status, or the unknown icon while a query has no result.
 */
package unnamed;

import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * A window listing all queries of the queries tab with their results.
 */
@SuppressWarnings("serial")
final class QueryOverviewDialog extends JDialog {

	/**
	 * The first header is empty because column 0 shows only the status icon.
	 */
	private static final String[] COLUMNS = { "", "Query", "Comment", "Result", "Checked" };

	QueryOverviewDialog(QueryListModel model) {
		setTitle("Query Overview");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		OverviewTableModel tableModel = new OverviewTableModel(model);
		JTable table = new JTable(tableModel);
		table.setAutoCreateRowSorter(true);
		// Caps the icon column at 28 pixels so the text columns get the spare width.
		table.getColumnModel().getColumn(0).setMaxWidth(28);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		// Follows the queries tab while open: added, removed and edited queries and new results
		// all reach the list model as list events.
		model.addListDataListener(tableModel);
	}

	private static final class OverviewTableModel extends AbstractTableModel implements ListDataListener {
		private final QueryListModel model;

		OverviewTableModel(QueryListModel model) {
			this.model = model;
		}

		@Override
		public int getRowCount() {
			return model.getSize();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// Declaring Icon as the class of column 0 makes JTable draw the value with its icon
			// renderer instead of its toString text.
			return column == 0 ? Icon.class : String.class;
		}

		@Override
		public Object getValueAt(int row, int column) {
			Query query = model.getQueryAt(row);
			QueryResult result = query.getResult();
			switch (column) {
				case 0:
					// statusIcons is indexed by the status ordinal, so it needs one entry per
					// status constant, in declaration order.
					return result == null ? QueryPanel.unknownIcon : QueryPanel.statusIcons[result.getStatus().ordinal()];
				case 1:
					return query.getFormula();
				case 2:
					return query.getComment();
				case 3:
					return result == null ? "" : result.toString();
				default:
					// The default case covers column 4, "Checked": it shows the result's
					// timestamp, or an empty string when the result or its timestamp is null.
					return result == null || result.getTimestamp() == null ? "" : result.getTimestamp();
			}
		}

		@Override
		public void intervalAdded(ListDataEvent e) {
			// Every list event resets the whole table, which also lets the row sorter re-sort; the
			// event's index range is not read.
			fireTableDataChanged();
		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
			fireTableDataChanged();
		}

		@Override
		public void contentsChanged(ListDataEvent e) {
			fireTableDataChanged();
		}
	}
}
