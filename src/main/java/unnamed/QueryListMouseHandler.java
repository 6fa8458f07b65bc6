/*
 * Builds and shows the query list's context menu when a press or release is the platform's popup
 * trigger. Both events are checked because platforms differ in which one carries the trigger. Each
 * menu item wraps one of the panel's actions under a fixed English label.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Mouse handler of the query list: the platform's popup click opens the query menu.
 */
final class QueryListMouseHandler extends MouseAdapter {
	private QueryPanel panel;

	QueryListMouseHandler(QueryPanel queryPanel) {
		panel = queryPanel;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	// The row under the pointer joins the selection first unless it is selected already.
	private void showPopup(MouseEvent e) {
		int row = panel.queryJList.locationToIndex(e.getPoint());
		// locationToIndex gives -1 when there is no row, for example in an empty list.
		// setSelectedIndex makes an unselected row under the pointer the only selected one.
		if (row >= 0 && !panel.queryJList.isSelectedIndex(row)) {
			panel.queryJList.setSelectedIndex(row);
		}
		JPopupMenu menu = new JPopupMenu();
		menu.add(item(panel.checkQueryAction, "Check"));
		menu.add(item(panel.runAction, "Check All"));
		menu.addSeparator();
		menu.add(item(panel.newQueryAction, "Insert"));
		menu.add(item(panel.appendQueryAction, "Add"));
		menu.add(item(panel.deleteQueryAction, "Remove"));
		menu.addSeparator();
		menu.add(item(panel.toggleCommentsAction, "Comments"));
		menu.add(item(panel.overviewAction, "Overview"));
		menu.show(e.getComponent(), e.getX(), e.getY());
	}

	private static JMenuItem item(Action action, String text) {
		// The label replaces the action's name, while the action still supplies the item's enabled
		// state and handles the click.
		JMenuItem item = new JMenuItem(action);
		item.setText(text);
		return item;
	}
}
