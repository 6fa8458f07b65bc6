package unnamed;

import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.symbolic.SymbolicState;

import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/** Shows the variables and clocks of a simulator's current state. */
public class VariableTree extends JTree {
    private TalvitecSystem system;
    private SymbolicState target;
    // With it the clock differences of the zone are listed as well as the bounds of each clock.
    boolean fullDBM;

    public VariableTree() {
        super(new DefaultTreeModel(null));
        setRootVisible(false);
        setShowsRootHandles(true);
    }

    public void setVariables(final TalvitecSystem system, final boolean[] visible) {
        this.system = system;
        show(null, null, false, visible);
    }

    public void setSystem(final TalvitecSystem system, final boolean[] visible, final PlotManager plots) {
        setVariables(system, visible);
    }

    public void setState(final SymbolicState state, final SymbolicState target, final boolean showValues, final boolean[] visible) {
        this.target = target;
        show(state, target, showValues, visible);
    }

    public void setState(final ConcreteState state, final ConcreteState other, final boolean[] visible) {
        show(state, null, false, visible);
    }

    // Shows the values of the target state of the choice in view next to the current ones where
    // they differ, or not.
    public void setShowValues(final SymbolicState state, final boolean showValues) {
        show(state, this.target, showValues, null);
    }

    public void clear() {
        this.system = null;
        this.target = null;
        ((DefaultTreeModel) getModel()).setRoot(null);
    }

    private boolean[] visible;

    // Rebuilds the tree: the visible variables (with values when a state is given) and the clocks
    // (with the constraints of a symbolic state, or the values of a concrete one).
    private void show(final SystemState state, final SymbolicState target, final boolean showValues, final boolean[] visible) {
        if (visible != null) {
            this.visible = visible;
        }
        if (this.system == null && state != null) {
            this.system = state.getSystem();
        }
        if (this.system == null) {
            ((DefaultTreeModel) getModel()).setRoot(null);
            return;
        }
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode("System");
        final DefaultMutableTreeNode variables = new DefaultMutableTreeNode("Variables");
        final int[] values = state == null ? null : state.getVariableValues();
        final int[] next = target == null || !showValues ? null : target.getVariableValues();
        for (int i = 0; i < this.system.getNoOfVariables(); ++i) {
            if (this.visible != null && i < this.visible.length && !this.visible[i]) {
                continue;
            }
            String text = this.system.getVariableName(i);
            if (values != null && i < values.length) {
                text += " = " + values[i];
                if (next != null && i < next.length && next[i] != values[i]) {
                    text += " \u2192 " + next[i];
                }
            }
            variables.add(new DefaultMutableTreeNode(text));
        }
        root.add(variables);
        final DefaultMutableTreeNode clocks = new DefaultMutableTreeNode("Clocks");
        if (state instanceof SymbolicState) {
            for (final String constraint : ((SymbolicState) state).getConstraints()) {
                if (this.fullDBM || !isDifference(constraint)) {
                    clocks.add(new DefaultMutableTreeNode(constraint));
                }
            }
        }
        else {
            final double[] clockValues = state instanceof ConcreteState ? ((ConcreteState) state).getClockValues() : null;
            final List names = this.system.getClockNames();
            // The reference clock t(0) comes first and has no value of its own.
            for (int i = 1; i < names.size(); ++i) {
                String text = String.valueOf(names.get(i));
                if (clockValues != null && i - 1 < clockValues.length) {
                    text += " = " + clockValues[i - 1];
                }
                clocks.add(new DefaultMutableTreeNode(text));
            }
        }
        root.add(clocks);
        ((DefaultTreeModel) getModel()).setRoot(root);
        for (int row = 0; row < getRowCount(); ++row) {
            expandRow(row);
        }
    }

    // "x-y==2" bounds a difference of two clocks; "x<=5" bounds one clock.
    static boolean isDifference(final String constraint) {
        return constraint.matches("[A-Za-z_][\\w.\\[\\]]*-[A-Za-z_].*");
    }
}
