/*
 * Wraps the caller's list as a Swing list model without copying it. Rows are read straight from
 * that list, and no change events are fired.
 */
package unnamed;

import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.util.List;

import javax.swing.AbstractListModel;

/** The outgoing transitions of the symbolic state in view, as list rows. */
public final class ChoiceListModel extends AbstractListModel {
    final List items;

    public ChoiceListModel(final List items) {
        this.items = items;
    }

    @Override
    public int getSize() {
        return this.items.size();
    }

    @Override
    public Object getElementAt(final int index) {
        return this.items.get(index);
    }

    /**
     * Casts the row, so every entry read through here must be a SymbolicTransition.
     */
    public SymbolicTransition getChoice(final int index) {
        return (SymbolicTransition) this.items.get(index);
    }

    public int indexOf(final Object transition) {
        return this.items.indexOf(transition);
    }
}
