package unnamed;

import javax.swing.JDialog;

/**
 * A window listing all queries of the queries tab with their results.
 */
@SuppressWarnings("serial")
final class QueryOverviewDialog extends JDialog {

	QueryOverviewDialog(QueryListModel model) {
		throw new UnsupportedOperationException("not written yet");
	}
}
