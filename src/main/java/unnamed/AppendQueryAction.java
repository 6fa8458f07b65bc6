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
		throw new UnsupportedOperationException("not written yet");
	}
}
