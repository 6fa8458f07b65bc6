/*
 * Shows the single selected query in the editor and records its result as the panel's selected
 * result. With several rows selected, the editor is disabled; with none, it is cleared.
 */
package unnamed;

import com.talvitec.model.core2.Query;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class QuerySelectionListener implements ListSelectionListener {
	private QueryPanel panel;

	QuerySelectionListener(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		int[] selectedIndices = panel.queryJList.getSelectedIndices();
		// The editor and the selected result keep their previous values while several rows are
		// selected.
		if (selectedIndices.length > 1) {
			panel.queryEditor.setEnabled(false);
		} else {
			panel.queryEditor.setEnabled(true);
			int i = panel.queryJList.getSelectedIndex();
			if (i != -1) {
				Query query = panel.queryModel.getQueryAt(i);
				panel.queryEditor.setQuery(query);
				panel.selectedResult = query.getResult();
			} else {
				panel.queryEditor.setQuery(null);
				panel.selectedResult = null;
			}
		}
	}

}
