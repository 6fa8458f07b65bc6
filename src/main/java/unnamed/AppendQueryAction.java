package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Adds a new query after the selected rows of the queries tab.
 */
final class AppendQueryAction extends AbstractAction {
	private QueryPanel panel;

	AppendQueryAction(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		int[] selected = panel.queryJList.getSelectedIndices();
		// The new query goes below the last selected row, or at the end when nothing is selected.
		int index = selected.length == 0 ? panel.queryModel.getSize() : selected[selected.length - 1] + 1;
		panel.addQuery(index);
	}
}
