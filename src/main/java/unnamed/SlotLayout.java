/*
 * Places the visible children of a container in one row from the left, each at its preferred size,
 * with GAP pixels before, between and after them and above them. Hidden children take no space.
 * Minimum size equals preferred size, and no per-component state is kept, so the add and remove
 * hooks are empty.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Lays out the visible process views side by side, each at its preferred size. */
public final class SlotLayout implements LayoutManager {
    private static final int GAP = 8;

    @Override
    public void addLayoutComponent(final String name, final Component comp) {
    }

    @Override
    public void removeLayoutComponent(final Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(final Container parent) {
        final Insets insets = parent.getInsets();
        int width = 0;
        int height = 0;
        for (final Component c : parent.getComponents()) {
            if (c.isVisible()) {
                final Dimension d = c.getPreferredSize();
                width += d.width + GAP;
                height = Math.max(height, d.height);
            }
        }
        // Adds one trailing GAP to the per-child gaps, so two children 100 and 50 wide give 174
        // plus the insets.
        return new Dimension(insets.left + insets.right + width + GAP, insets.top + insets.bottom + height + 2 * GAP);
    }

    @Override
    public Dimension minimumLayoutSize(final Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(final Container parent) {
        final Insets insets = parent.getInsets();
        int x = insets.left + GAP;
        for (final Component c : parent.getComponents()) {
            if (c.isVisible()) {
                final Dimension d = c.getPreferredSize();
                // Each child is top-aligned GAP below the insets rather than stretched to the
                // tallest child.
                c.setBounds(x, insets.top + GAP, d.width, d.height);
                x += d.width + GAP;
            }
        }
    }
}
