package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows or hides the query comments in the query list.
 */
final class ToggleCommentsAction extends AbstractAction {
	private QueryPanel panel;

	ToggleCommentsAction(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.expanded = !panel.expanded;
		// Row heights change with the comments, so every row is reported changed.
		for (int i = 0; i < panel.queryModel.getSize(); i++) {
			panel.queryModel.fireElementChanged(i);
		}
	}
}
