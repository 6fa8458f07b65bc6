package unnamed;

import java.awt.event.ActionEvent;
import java.io.IOException;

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
		// importQueries shows its own load errors.
		try {
			panel.importQueries(panel.fileChooser.selectedFile);
		} catch (IOException e1) {
		}
	}
}
