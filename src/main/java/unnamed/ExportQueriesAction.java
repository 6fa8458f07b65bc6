/*
 * Writes the panel's queries to a file the user picks, through the panel's export method.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

final class ExportQueriesAction extends AbstractAction {
	private QueryPanel panel;

	ExportQueriesAction(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			panel.exportQueries();
		} catch (IOException e1) {
		}
	}

}
