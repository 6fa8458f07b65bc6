/*
 * Clears all of the panel's queries, but only after the session confirms discarding changes; it
 * also resets the chooser's file and leaves one empty query.
 */
package unnamed;

import com.talvitec.model.core2.ClearQueriesCommand;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ClearQueriesAction extends AbstractAction {
	private QueryPanel panel;

	ClearQueriesAction(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (panel.session.confirmDiscardChanges()) {
			panel.fileChooser.reset();
			// The clear runs as a command, so Undo can restore the list.
			panel.queryModel.execute(new ClearQueriesCommand(panel.queryModel.queries));
			panel.addEmptyQuery();
		}
	}

}
