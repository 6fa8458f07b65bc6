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

/**
 * Shows the trace as a flat list: position 0 is the initial state, then each transition is
 * followed by its target state, so n transitions give 2n + 1 rows. With 2 transitions: 0 initial,
 * 1 transition 0, 2 its target, 3 transition 1, 4 its target.
 */
public class ConcreteTraceListModel extends TraceModelBase {
    private ConcreteState initialState;
    private List transitions;
    private static boolean assertionsDisabled;

    public ConcreteTraceListModel() {
        transitions = new ArrayList();
    }

    /**
     * Replaces the whole trace with a single state and moves the cursor to it. Listeners are told
     * that all old rows were removed before the new row is added.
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
     * Branches the trace at the state at pos: later transitions are discarded, then rec is
     * appended and becomes the current position.
     */
    public final void addTransition(int pos, ConcreteTransitionRecord rec) {
        if (!assertionsDisabled && pos < 0) {
            throw new AssertionError("pos cant be negative");
        }
        if (!assertionsDisabled && pos >= getSize()) {
            throw new AssertionError("pos must be within range");
        }
        if (!assertionsDisabled && !isState(pos)) {
            throw new AssertionError("pos must be a state");
        }

        // drop every transition that follows the state at pos
        int size = pos / 2 - 1;
        int i1 = transitions.size();
        int size2 = getSize();
        // size is the index of the transition entering pos, or -1 for the initial state. For
        // example, pos 4 keeps transitions 0 and 1 and drops the rest.
        if (size < i1 - 1) {
            for (int k = i1 - 1; k > size; k--)
                transitions.remove(k);
            fireIntervalRemoved(this, pos + 1, size2);
        }

        ConcreteState state = rec.getTarget();
        ConcreteState previous;
        if (isState(pos)) {
            previous = (ConcreteState) getElementAt(pos);
        } else {
            if (!assertionsDisabled && pos - 1 < 0) {
                throw new AssertionError();
            }
            previous = (ConcreteState) getElementAt(pos - 1);
        }

        // The target's time is the preceding state's time plus the delay, so 2.5 + 1.0 gives 3.5.
        // rec's target is changed in place.
        state.setTime(previous.getTime() + rec.getDelay());
        transitions.add(rec);

        // Points at the new transition: with 3 transitions, this is position 5.
        lastIndex = 2 * transitions.size() - 1;
        // Holds only because the truncation above left nothing after pos.
        if (!assertionsDisabled && !isTransition(pos + 1)) {
            throw new AssertionError((new StringBuilder()).append(pos + 1).append(" is not a transition").toString());
        }
        if (!assertionsDisabled && !isState(pos + 2)) {
            throw new AssertionError((new StringBuilder()).append(pos + 2).append("is not a state").toString());
        } else {
            fireIntervalAdded(this, pos + 1, pos + 2);
            return;
        }
    }

    public final void setTrace(ConcreteTrace trace, int traceType) {
        int i = transitions.size();
        int j = trace.getTransitions().size();
        initialState = trace.getInitialState();
        transitions = trace.getTransitions();
        // traceType steps the cursor back that many transitions from the last one. With 4
        // transitions, traceType 0 gives 7 and traceType 1 gives 5.
        lastIndex = 2 * (transitions.size() - traceType) - 1;
        fireIntervalRemoved(this, 0, 2 * i + 1);
        fireIntervalAdded(this, 0, 2 * j + 1);
    }

    @Override
    public int getSize() {
        int i = 0;
        if (initialState != null) {
            i++;
        }
        return i + (transitions.size() << 1);
    }

    @Override
    public Object getElementAt(int pos) {
        if (pos == 0) {
            return initialState;
        }
        if (isState(pos)) {
            return ((ConcreteTransitionRecord) transitions.get(pos / 2 - 1)).getTarget();
        } else {
            return transitions.get(pos / 2);
        }
    }

    /**
     * For a state position, returns the record whose target it is; for a transition position,
     * returns that record itself. Position 0 has no record.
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
     * A transition position maps to the state it leads into: 1 and 2 both give transition 0's
     * target, and 3 and 4 give transition 1's.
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
    public final void loadTrace(TalvitecSystem systemS, InputStream inputStream) {
        ConcreteTraceViewModel tv = (ConcreteTraceViewModel) (new JsonMessageParser(inputStream)).readObject(ConcreteTraceViewModel.class);
        // Type 0 puts the cursor on the last transition.
        setTrace((new TAModelInterpreter(systemS)).interpretConcreteTrace(tv), 0);
    }

    @Override
    public final void saveTrace(OutputStream outputStream) {
        JsonMessageWriter jsonmessagewriter = new JsonMessageWriter(outputStream);
        ConcreteTraceViewModel tviewmodel = new ConcreteTraceViewModel();
        tviewmodel.init = new ConcreteStateViewModel(initialState);
        tviewmodel.transitions = new ArrayList();
        ConcreteTransitionRecord ctr;
        for (Iterator iterator = transitions.iterator(); iterator.hasNext(); tviewmodel.transitions.add(new ConcreteTraceNode(ctr)))
            ctr = (ConcreteTransitionRecord) iterator.next();

        jsonmessagewriter.writeValue(tviewmodel);
        // Flushed but not closed; the stream stays with the caller.
        jsonmessagewriter.flush();
    }

    @Override
    public final String getFormatName() {
        return "uctr";
    }

    /**
     * Two models are equal when they have the same number of rows and each row is equal, in order.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ConcreteTraceListModel)) {
            return false;
        }
        ConcreteTraceListModel tlm = (ConcreteTraceListModel) obj;
        if (getSize() != tlm.getSize()) {
            return false;
        }
        for (int i = 0; i < getSize(); i++) {
            if (!getElementAt(i).equals(tlm.getElementAt(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        // Lists the transitions only; the initial state is left out.
        String s = "(ConcreteTransitionModel (";
        for (Iterator itr = transitions.iterator(); itr.hasNext();) {
            s = (new StringBuilder()).append(s).append(((ConcreteTransitionRecord) itr.next()).toString()).append(", \n").toString();
        }

        s = (new StringBuilder()).append(s).append("))").toString();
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

    static {
        // True when the class runs without -ea; the position checks in addTransition are then
        // skipped entirely.
        assertionsDisabled = !ConcreteTraceListModel.class.desiredAssertionStatus();
    }
}
