package unnamed;

import javax.swing.DefaultListCellRenderer;

/** Draws the rows of a simulator's trace list: states and the transitions between them. */
public class TraceCellRenderer extends DefaultListCellRenderer {
    private final TabPanel owner;

    public TraceCellRenderer(final TabPanel owner) {
        this.owner = owner;
        // One line of text gives the row height the list fixes.
        setText(" ");
    }
}
