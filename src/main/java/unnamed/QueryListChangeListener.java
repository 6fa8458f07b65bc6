/*
 * Keeps the query panel in step with additions to and removals from the query list, re-enabling
 * the delete and check actions as the list fills or empties.
 */
package unnamed;

import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryListListener;

/*
 * listener for querylist changes
 */
final class QueryListChangeListener implements QueryListListener {
	private QueryPanel panel;

	QueryListChangeListener(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void queryAdded(Query query, int index) {
		int[] selectedIndices = panel.queryJList.getSelectedIndices();
		// A multi-row selection is replaced by the new query alone.
		if (selectedIndices.length > 1) {
			panel.queryJList.setSelectedIndex(index);
		}
		panel.updateActions();
	}

	@Override
	public final void queryRemoved(Query query, int index) {
		panel.updateActions();
	}

}
