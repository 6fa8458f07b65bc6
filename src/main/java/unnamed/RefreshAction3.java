package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Checks all non-empty queries of the queries tab on the engine.
 */
final class RefreshAction3 extends AbstractAction {
	private QueryPanel panel;

	RefreshAction3(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.checkQueries(panel.getNonEmptyQueries());
	}
}
