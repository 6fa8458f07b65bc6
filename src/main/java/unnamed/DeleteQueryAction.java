package unnamed;

import com.talvitec.model.core2.CompoundCommand;
import com.talvitec.model.core2.RemoveQueryCommand;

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
		int[] selected = panel.queryJList.getSelectedIndices();
		if (selected.length == 0) {
			return;
		}
		// Removed from the bottom up so each stored index is still right when its command runs;
		// several rows make one undo step.
		CompoundCommand command = new CompoundCommand();
		for (int i = selected.length - 1; i >= 0; i--) {
			command.add(new RemoveQueryCommand(panel.queryModel.queries, selected[i]));
		}
		panel.queryModel.execute(selected.length == 1 ? command.getCommands().get(0) : command);
		int size = panel.queryModel.getSize();
		if (size > 0) {
			panel.queryJList.setSelectedIndex(Math.min(selected[0], size - 1));
		}
	}
}
