/*
 * Renders list cells whose values are Integer indices into a fixed icon array. One opaque label is
 * reused for every cell, coloured with the list's selection or normal colours.
 */
package unnamed;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class IconListRenderer extends JLabel implements ListCellRenderer {

  private Icon[] icons = null;

  public IconListRenderer(final Icon[] icons) {
    this.icons = icons;
    setOpaque(true);
    setVerticalAlignment(CENTER);
  }

  @Override
  public final Component getListCellRendererComponent(final JList list, final Object id, final int index,
      final boolean isSelected, final boolean cellHasFocus) {
    // The cell value must be an Integer. Any other type throws ClassCastException, and null throws
    // NullPointerException on unboxing.
    final int iconIndex = (Integer) id;
    if (isSelected) {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    } else {
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }
    // An out-of-range index clears the icon instead of throwing, e.g. -1 or 9 with nine icons.
    if (iconIndex < 0 || iconIndex >= icons.length) {
      setIcon(null);
    } else {
      setIcon(icons[iconIndex]);
    }
    return this;
  }
}
