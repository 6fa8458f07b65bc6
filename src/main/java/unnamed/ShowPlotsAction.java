package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the plots of the query results.
 */
final class ShowPlotsAction extends AbstractAction {
	private QueryPanel panel;

	ShowPlotsAction(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		throw new UnsupportedOperationException("not written yet");
	}
}
