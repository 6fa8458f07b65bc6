/*
 * Inserts a new query at the selected row, pushing that row down, or appends it when nothing is
 * selected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NewQueryAction extends AbstractAction {
	private QueryPanel panel;

	NewQueryAction(QueryPanel queryPanel) {
		super();
		panel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		int index = panel.queryJList.getSelectedIndex();
		if (index == -1) {
			index = panel.queryModel.getSize();
		}
		panel.addQuery(index);
	}
}
