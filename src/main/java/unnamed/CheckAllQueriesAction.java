package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Checks all non-empty queries of the queries tab on the engine.
 */
final class CheckAllQueriesAction extends AbstractAction {
	private QueryPanel panel;

	CheckAllQueriesAction(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.checkQueries(panel.getNonEmptyQueries());
	}
}
