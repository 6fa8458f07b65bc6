package unnamed;

import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Draws a query row: the icon of its result status, the formula, and the comment below it while
 * comments are shown.
 */
@SuppressWarnings("serial")
final class QueryCellRenderer extends DefaultListCellRenderer {
	private QueryPanel panel;
	// Height of one text line in the list's font.
	private final int cellHeight;

	QueryCellRenderer(QueryPanel queryPanel, int cellHeight) {
		panel = queryPanel;
		this.cellHeight = cellHeight;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
		if (!(value instanceof Query)) {
			setText(value == null ? " " : value.toString());
			setIcon(null);
			return this;
		}
		Query query = (Query) value;
		QueryResult result = query.getResult();
		Icon icon = result == null || result.getStatus() == null
				? QueryPanel.unknownIcon
				: QueryPanel.statusIcons[result.getStatus().ordinal()];
		setIcon(icon);

		String formula = query.getFormula() == null ? "" : query.getFormula();
		String comment = query.getComment() == null ? "" : query.getComment().trim();
		StringBuilder text = new StringBuilder("<html>");
		text.append(formula.isBlank() ? "&nbsp;" : escape(formula));
		if (panel.expanded && !comment.isEmpty()) {
			text.append("<br><i>").append(escape(comment)).append("</i>");
		}
		setText(text.append("</html>").toString());
		return this;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		size.height = Math.max(size.height, cellHeight);
		return size;
	}

	// Formulas hold "<" and ">", so the text is escaped for the HTML label; line breaks stay.
	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}
}
