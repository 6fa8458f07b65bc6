package unnamed;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryListener;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.core2.SetQueryCommand;

/**
 * listener for querychange
 * 
 * 
 */
final class QueryChangeListener implements QueryListener {
	private QueryPanel panel;

	/**
	 * @param queryPanel
	 *            of change
	 */
	QueryChangeListener(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void queryChanged(Query q, boolean replayed) {
		// Any edit resets the result, so a stale status is not shown for changed text.
		q.setResult(new QueryResult());
		int i = panel.queryModel.queries.indexOf(q);
		panel.queryJList.setSelectedIndex(i);
		((QueryListModel) panel.queryJList.getModel()).fireElementChanged(i);
		// replayed true only captures the editor text. Otherwise, if the last command is a
		// SetQueryCommand on this same query and the text was not edited since, that command is
		// updated, so consecutive changes to one query form one undo step.
		if (replayed) {
			// Undo and redo reach only the panel's listeners, so the editor of the (now selected)
			// query is refreshed here before its text is captured.
			panel.queryEditor.refresh();
			panel.queryEditor.captureText();
		} else {
			Command command = panel.queryModel.queries.getCommandManager().getLastCommand();
			if (panel.queryEditor.textEdited ||
					!(command instanceof SetQueryCommand) ||
					((SetQueryCommand) command).getQuery() != q) {
				panel.queryModel.queries.getCommandManager().execute(new SetQueryCommand(q, panel.queryEditor.formulaText, panel.queryEditor.commentText, q.getFormula(), q.getComment()));
				panel.queryEditor.textEdited = false;
			} else {
				((SetQueryCommand) command).setText(q.getFormula(), q.getComment());
			}
		}
	}

	public final void resultsChanged(com.talvitec.model.core2.Query q, final QueryResult result) {
		// Redraws the row's status icon; the selected query's result is the one the editor tab
		// reads errors from.
		int i = panel.queryModel.queries.indexOf(q);
		if (i >= 0) {
			panel.queryModel.fireElementChanged(i);
			if (panel.queryJList.getSelectedIndex() == i) {
				panel.selectedResult = result;
			}
		}
	}
}
