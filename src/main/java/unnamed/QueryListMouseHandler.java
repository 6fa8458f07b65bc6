package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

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

	private void showPopup(MouseEvent e) {
		throw new UnsupportedOperationException("not written yet");
	}
}
