package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Appends the queries of a chosen query file to the queries tab.
 */
final class ImportQueriesAction extends AbstractAction {
	private QueryPanel panel;

	ImportQueriesAction(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		throw new UnsupportedOperationException("not written yet");
	}
}
