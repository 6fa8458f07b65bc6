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
		throw new UnsupportedOperationException("not written yet");
	}
}
