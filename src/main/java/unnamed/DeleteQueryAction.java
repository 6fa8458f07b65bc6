package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Removes the selected queries of the queries tab.
 */
final class DeleteQueryAction extends AbstractAction {
	private QueryPanel panel;

	DeleteQueryAction(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		throw new UnsupportedOperationException("not written yet");
	}
}
