/*
 * Presents a concrete trace as a flat list: row 0 is the initial state, row 2k+1 is transition k
 * and row 2k+2 is that transition's target state. Only initialState and the transitions list hold
 * data, and row lookups map a row back into them by halving the index. Edits either replace the
 * whole trace (setInitialState, setTrace, loadTrace) or truncate after a chosen state and append
 * one transition (addTransition). Each edit fires interval events after the fields have changed.
 * Traces round-trip through JSON view models, and TAModelInterpreter resolves them against a
 * system on load.
 */
package unnamed;

import com.talvitec.engine.ConcreteTrace;
import com.talvitec.engine.protocol.JsonMessageParser;
import com.talvitec.engine.protocol.JsonMessageWriter;
import com.talvitec.engine.protocol.TAModelInterpreter;
import com.talvitec.engine.protocol.viewmodel.ConcreteStateViewModel;
import com.talvitec.engine.protocol.viewmodel.ConcreteTraceNode;
import com.talvitec.engine.protocol.viewmodel.ConcreteTraceViewModel;
import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteTransitionRecord;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConcreteTraceListModel extends TraceModelBase {
    private ConcreteState initialState;
    /**
     * Raw list of ConcreteTransitionRecord in trace order; setTrace stores the list returned by
     * the trace itself.
     */
    private List transitions;

    public ConcreteTraceListModel() {
        transitions = new ArrayList();
    }

    /**
     * Size is read before clearing so the removal event covers the old rows; a null state leaves
     * the model empty, a non-null one becomes the single row 0.
     */
    public final void setInitialState(ConcreteState state) {
        int size = getSize();
        transitions = new ArrayList();
        lastIndex = 0;
        initialState = state;
        if (size > 0) {
            fireIntervalRemoved(this, 0, size - 1);
        }
        if (state != null) {
            fireIntervalAdded(this, 0, 0);
        }
    }

    /**
     * Truncates the trace after the state at row pos and appends rec, so choosing an earlier state
     * branches the trace; pos must be an existing even row.
     */
    public final void addTransition(int pos, ConcreteTransitionRecord rec) {
        assert pos >= 0 : "pos cant be negative";
        assert pos < getSize() : "pos must be within range";
        assert isState(pos) : "pos must be a state";

        // drop every transition that follows the state at pos
        int lastKept = pos / 2 - 1;
        int transitionCount = transitions.size();
        int rowCount = getSize();
        // lastKept is the index of the transition entering pos, or -1 for the initial state. For
        // example, pos 4 keeps transitions 0 and 1 and drops the rest.
        if (lastKept < transitionCount - 1) {
            for (int k = transitionCount - 1; k > lastKept; k--)
                transitions.remove(k);
            fireIntervalRemoved(this, pos + 1, rowCount);
        }

        ConcreteState state = rec.getTarget();
        ConcreteState previous;
        if (isState(pos)) {
            previous = (ConcreteState) getElementAt(pos);
        } else {
            assert pos - 1 >= 0;
            previous = (ConcreteState) getElementAt(pos - 1);
        }

        // Writes into the record's target state: a previous state at time 2.5 and a delay of 1.0
        // give 3.5.
        state.setTime(previous.getTime() + rec.getDelay());
        transitions.add(rec);

        // lastIndex becomes the row of the newest transition, e.g. 3 transitions give row 5.
        lastIndex = 2 * transitions.size() - 1;
        assert isTransition(pos + 1) : (pos + 1) + " is not a transition";
        assert isState(pos + 2) : (pos + 2) + "is not a state";
        fireIntervalAdded(this, pos + 1, pos + 2);
    }

    /**
     * Replaces the whole trace. lastIndex = 2*(n - traceType) - 1, so with 4 transitions traceType
     * 0 gives row 7, the last transition, and traceType 1 gives row 5.
     */
    public final void setTrace(ConcreteTrace trace, int traceType) {
        int oldCount = transitions.size();
        int newCount = trace.getTransitions().size();
        initialState = trace.getInitialState();
        transitions = trace.getTransitions();
        lastIndex = 2 * (transitions.size() - traceType) - 1;
        fireIntervalRemoved(this, 0, 2 * oldCount + 1);
        fireIntervalAdded(this, 0, 2 * newCount + 1);
    }

    @Override
    public int getSize() {
        int i = 0;
        if (initialState != null) {
            i++;
        }
        // Two rows per transition after the initial state, e.g. 3 transitions and an initial state
        // give 7 rows.
        return i + (transitions.size() << 1);
    }

    @Override
    public Object getElementAt(int pos) {
        if (pos == 0) {
            return initialState;
        }
        // Even rows use pos/2 - 1, the transition entering them (row 4 gives transition 1); odd
        // rows use pos/2 rounded down (row 3 also gives transition 1).
        if (isState(pos)) {
            return ((ConcreteTransitionRecord) transitions.get(pos / 2 - 1)).getTarget();
        } else {
            return transitions.get(pos / 2);
        }
    }

    /**
     * Returns the transition entering a state row or the transition at a transition row, so rows 3
     * and 4 both give transition 1; row 0 has none and throws.
     */
    public final ConcreteTransitionRecord getRecord(int pos) {
        if (pos == 0) {
            throw new IndexOutOfBoundsException("The first element of the trace is just a state");
        }
        if (isState(pos)) {
            return (ConcreteTransitionRecord) transitions.get(pos / 2 - 1);
        } else {
            return (ConcreteTransitionRecord) transitions.get(pos / 2);
        }
    }

    /**
     * Even rows give their own state; odd rows give their transition's target, since (i-1)/2 maps
     * rows 3 and 4 both to transition 1.
     */
    public final SystemState getStateAt(int i) {
        if (i == 0) {
            return initialState;
        } else {
            return ((ConcreteTransitionRecord) transitions.get((i - 1) / 2)).getTarget();
        }
    }

    @Override
    @SuppressWarnings("resource")
    public final void loadTrace(TalvitecSystem system, InputStream inputStream) {
        // Parses the stream into a view model, resolves it against system into a ConcreteTrace and
        // installs it with traceType 0, so lastIndex points at the last transition.
        ConcreteTraceViewModel viewModel = (ConcreteTraceViewModel) (new JsonMessageParser(inputStream)).readObject(ConcreteTraceViewModel.class);
        setTrace((new TAModelInterpreter(system)).interpretConcreteTrace(viewModel), 0);
    }

    @Override
    public final void saveTrace(OutputStream outputStream) {
        // Writes the initial state, then one node per transition in order, and flushes; the stream
        // is not closed here.
        JsonMessageWriter writer = new JsonMessageWriter(outputStream);
        ConcreteTraceViewModel viewModel = new ConcreteTraceViewModel();
        viewModel.init = new ConcreteStateViewModel(initialState);
        viewModel.transitions = new ArrayList();
        ConcreteTransitionRecord record;
        for (Iterator iterator = transitions.iterator(); iterator.hasNext(); viewModel.transitions.add(new ConcreteTraceNode(record)))
            record = (ConcreteTransitionRecord) iterator.next();

        writer.writeValue(viewModel);
        writer.flush();
    }

    @Override
    public final String getFormatName() {
        return "uctr";
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when both models hold the same rows in the same order, compared one by one with
        // equals.
        if (!(obj instanceof ConcreteTraceListModel)) {
            return false;
        }
        ConcreteTraceListModel other = (ConcreteTraceListModel) obj;
        if (getSize() != other.getSize()) {
            return false;
        }
        for (int i = 0; i < getSize(); i++) {
            if (!getElementAt(i).equals(other.getElementAt(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        // Lists only the transitions; the initial state is not printed.
        String s = "(ConcreteTransitionModel (";
        for (Iterator itr = transitions.iterator(); itr.hasNext();) {
            s += ((ConcreteTransitionRecord) itr.next()).toString() + ", \n";
        }

        s += "))";
        return s;
    }

    // Row 0 and the even rows are states.
    static boolean isState(int pos) {
        return (pos & 1) == 0;
    }

    // The odd rows are transitions.
    static boolean isTransition(int pos) {
        return (pos & 1) == 1;
    }
}
