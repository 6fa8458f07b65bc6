package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Checks the selected queries of the queries tab on the engine.
 */
final class CheckQueryAction extends AbstractAction {
	private QueryPanel panel;

	CheckQueryAction(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.checkQueries(panel.getSelectedQueries());
	}
}
