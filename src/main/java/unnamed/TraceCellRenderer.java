package unnamed;

import com.talvitec.model.system.concrete.ConcreteTransitionRecord;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Draws the rows of a simulator's trace list: states and the transitions between them. */
public class TraceCellRenderer extends DefaultListCellRenderer {
    public TraceCellRenderer(final TabPanel owner) {
        // One line of text gives the row height the list fixes.
        setText(" ");
    }

    // A concrete transition row shows its delay and edges, the first line of its trace form.
    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index,
            final boolean selected, final boolean focused) {
        final Object text = value instanceof ConcreteTransitionRecord
                ? ((ConcreteTransitionRecord) value).traceFormat().split("\n")[0] : value;
        return super.getListCellRendererComponent(list, text, index, selected, focused);
    }
}
