package unnamed;

import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.symbolic.SymbolicState;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/** Shows the variables and clocks of a simulator's current state. */
public class VariableTree extends JTree {

    public VariableTree() {
        super(new DefaultTreeModel(null));
    }

    public void setVariables(final TalvitecSystem system, final boolean[] visible) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setSystem(final TalvitecSystem system, final boolean[] visible, final PlotManager plots) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setState(final SymbolicState state, final SymbolicState target, final boolean showValues, final boolean[] visible) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setState(final ConcreteState state, final ConcreteState other, final boolean[] visible) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setShowValues(final SymbolicState state, final boolean showValues) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void clear() {
        throw new UnsupportedOperationException("not written yet");
    }
}
