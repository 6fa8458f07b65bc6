package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Draws a line of the status list; a message of several lines is shown on several lines.
 */
@SuppressWarnings("serial")
final class StatusCellRenderer extends DefaultListCellRenderer {
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		String text = value == null ? "" : value.toString();
		// Trailing line breaks end many messages and would only add an empty line.
		text = text.stripTrailing();
		if (text.indexOf('\n') >= 0) {
			text = "<html>" + QueryCellRenderer.escape(text) + "</html>";
		} else if (text.isEmpty()) {
			// An empty label would give the row no height.
			text = " ";
		}
		return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
	}
}
