/*
 * Draws every list entry with this one reused, opaque label. The label carries a fixed icon, the
 * resource's short title as text and its description as tooltip. Because the same label serves
 * every cell, each call resets colours, text, border, enabled state and font, so nothing leaks
 * from the previous cell. Width is clamped in both setBounds overloads.
 */
package unnamed;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.talvitec.oslc.AuthoredVersionedResource;

/**
 * A heuristic to force component size to be max preferred.
 */
public final class ResourceCellRenderer extends JLabel implements ListCellRenderer {

	/**
	 * Both borders are read from the look-and-feel defaults once, when the renderer is created,
	 * and are reused for every cell.
	 */
	private Border focusBorder = UIManager.getBorder("List.focusCellHighlightBorder");
    private Border noFocusBorder = UIManager.getBorder("List.noFocusBorder");

    /** Creates a new instance of ResourceCellRenderer */
    public ResourceCellRenderer(Icon icon) {
        this.setIcon(icon);
        this.setOpaque(true);
    }

    public final void setBounds(Rectangle r) {
        // Clamps the width to the preferred width plus two pixels: with a preferred width of 120,
        // an offered 300 becomes 122, while an offered 80 stays 80.
        r.width = Math.min(this.getPreferredSize().width + 2, r.width);
        super.setBounds(r);
    }

    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, Math.min(this.getPreferredSize().width + 2, w), h);
    }

    public final Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
    {
        // The list must hold AuthoredVersionedResource values or null; any other type throws
        // ClassCastException here.
        AuthoredVersionedResource r = (AuthoredVersionedResource)value;
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        // A null entry clears both text and tooltip, so the shared label does not keep the
        // previous cell's title.
        if (r == null) {
            setText(null);
            setToolTipText(null);
        } else {
            setText(r.getShortTitle());
            setToolTipText(r.getDescription());
        }

        if (cellHasFocus){
            setBorder(focusBorder);
        } else {
            setBorder(noFocusBorder);
        }

        // Copied from the list on every call so a disabled list or a font change shows up in each
        // cell.
        setEnabled(list.isEnabled());
        setFont(list.getFont());
        return this;
    }
}
