/*
 * Opens an 800 by 600 overview dialog of the panel's query model, placed by the platform and given
 * the icons of the frame that holds the panel.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

final class ShowOverviewAction extends AbstractAction {
	private QueryPanel panel;

	ShowOverviewAction(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		QueryOverviewDialog dialog = new QueryOverviewDialog(panel.queryModel);
		dialog.setIconImages(JOptionPane.getFrameForComponent(panel).getIconImages());
		dialog.setSize(800, 600);
		dialog.setLocationByPlatform(true);
		dialog.setVisible(true);

	}

}
