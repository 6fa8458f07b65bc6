/*
 * Holds a symbolic trace as a list of transition entries and presents it as a list model that
 * alternates states and transitions. Entry 0 carries only the initial state, and each later entry
 * k fills row 2k-1 with itself and row 2k with its target, so n entries give 2n-1 rows. setState
 * starts a trace, insertTransition cuts the trace at a chosen state and appends, and
 * setTransitions or loadTrace replace it. Each of these fires list interval events, passes the
 * list to the consumer and keeps the trace listener in step. saveTrace writes the entries in XTR
 * text form.
 */
package unnamed;

import com.talvitec.engine.Parser;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TraceListModel extends TraceModelBase {
    /**
     * The entry list is replaced rather than cleared by setState and setTransitions; in
     * setTransitions it becomes the caller's own list.
     */
    private List transitions;
    /**
     * Optional sink that is told of every list replacement and of each appended transition; null
     * means none.
     */
    TraceConsumer consumer;
    private TraceListener traceListener;

    /**
     * A newly set listener is replayed every current entry so it starts in step; setting null
     * stops further calls.
     */
    public final void setTraceListener(TraceListener listener) {
        this.traceListener = listener;
        if (this.traceListener != null) {
            Iterator iterator = this.transitions.iterator();

            while (iterator.hasNext()) {
                SymbolicTransition transition = (SymbolicTransition) iterator.next();
                this.traceListener.add(transition);
            }
        }
    }

    public TraceListModel() {
        this.consumer = null;
        this.traceListener = null;
        this.transitions = new ArrayList();
    }

    public final void setState(SymbolicState state) {
        int size;
        // Old rows are reported removed before the list is swapped, while getSize still counts
        // them.
        if ((size = this.getSize()) > 0) {
            this.fireIntervalRemoved(this, 0, size - 1);
            if (this.traceListener != null) {
                this.traceListener.clear();
            }
        }

        this.transitions = new ArrayList();
        this.lastIndex = 0;
        if (state != null) {
            // The state becomes entry 0, built with two null arguments, and row 0 shows it through
            // getTarget().
            this.transitions.add(new SymbolicTransition(null, null, state));
            this.fireIntervalAdded(this, 0, 0);
        }

        if (this.traceListener != null) {
            Iterator iterator = this.transitions.iterator();

            while (iterator.hasNext()) {
                SymbolicTransition transition = (SymbolicTransition) iterator.next();
                this.traceListener.add(transition);
            }
        }

        if (this.consumer != null) {
            this.consumer.setTransitions(this.transitions);
        }

    }

    public final void insertTransition(int index, SymbolicTransition transition) {
        assert index >= 0;

        assert index < this.getSize();

        assert this.isState(index);

        // index is a state row, so index/2 is the entry that ends in that state. With 3 entries,
        // row 2 gives position 1, entry 2 is dropped, and the new transition becomes entry 2 at
        // rows 3 and 4.
        int position = index / 2;
        int count = this.transitions.size();
        if (position < count - 1) {
            // drop every transition after the chosen one
            for (int i = count - 1; i > position; --i) {
                // Removing from the end keeps the lower indices valid while the list shrinks.
                SymbolicTransition removed = (SymbolicTransition) this.transitions.get(i);
                if (this.traceListener != null) {
                    this.traceListener.remove(removed);
                }

                this.transitions.remove(i);
            }

            this.fireIntervalRemoved(this, 2 * position, 2 * count - 1);
            if (this.consumer != null) {
                this.consumer.setTransitions(this.transitions);
            }
        }

        this.transitions.add(transition);
        if (this.consumer != null) {
            this.consumer.add(transition);
        }

        // lastIndex follows the new entry count, so 3 entries give 5.
        this.lastIndex = 2 * this.transitions.size() - 1;
        this.fireIntervalAdded(this, 2 * position, 2 * this.transitions.size() - 1);
        if (this.traceListener != null) {
            this.traceListener.add(transition);
        }

    }

    public final void setTransitions(List newTransitions, int offset) {
        int oldCount = this.transitions.size();
        int newCount = newTransitions.size();
        if (this.traceListener != null) {
            this.traceListener.clear();
        }

        this.transitions = newTransitions;
        if (this.consumer != null) {
            this.consumer.setTransitions(this.transitions);
        }

        // offset is taken off the entry count before lastIndex is computed: 4 entries with offset
        // 1 give 2*3-1 = 5, while loadTrace passes 0, giving 7.
        this.lastIndex = 2 * (this.transitions.size() - offset) - 1;
        if (oldCount > 0) {
            this.fireIntervalRemoved(this, 0, 2 * oldCount - 1);
        }

        this.fireIntervalAdded(this, 0, 2 * newCount - 1);
        // Replay each new entry to the trace listener, which was cleared above.
        Iterator iterator = this.transitions.iterator();

        while (iterator.hasNext()) {
            SymbolicTransition transition = (SymbolicTransition) iterator.next();
            if (this.traceListener != null) {
                this.traceListener.add(transition);
            }
        }

    }

    @Override
    public int getSize() {
        // An empty list gives 0 rows rather than -1.
        return this.transitions.isEmpty() ? 0 : 2 * this.transitions.size() - 1;
    }

    @Override
    public Object getElementAt(int index) {
        // Rows where isState holds map to the target of entry index/2. Other rows map to
        // entry index/2+1, so row 3 of that kind reads entry 2.
        return this.isState(index) ? ((SymbolicTransition) this.transitions.get(index / 2)).getTarget() : this.transitions.get(index / 2 + 1);
    }

    public final SymbolicTransition getTransition(int index) {
        // Both row kinds resolve to the same entry that getElementAt reads, so a state row yields
        // the transition that reached that state.
        return this.isState(index) ? (SymbolicTransition) this.transitions.get(index / 2) : (SymbolicTransition) this.transitions.get(index / 2 + 1);
    }

    @Override
    public final void loadTrace(TalvitecSystem system, InputStream stream) {
        Parser parser = new Parser(new BufferedInputStream(stream));
        // Offset 0 keeps every loaded entry counted in lastIndex.
        this.setTransitions((parser.parseXTRTrace(system)), 0);
    }

    @Override
    public final void saveTrace(OutputStream stream) {
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
            // Entry 0 writes only its target state, and each later entry writes itself; a line
            // holding "." ends the trace.
            Iterator iterator = this.transitions.iterator();
            ((SymbolicTransition) iterator.next()).getTarget().writeXTRFormat(writer);

            while (iterator.hasNext()) {
                ((SymbolicTransition) iterator.next()).writeXTRFormat(writer);
            }

            writer.write(".\n");
            // Closing the writer flushes it and also closes the caller's stream.
            writer.close();
        } catch (Throwable thrown) {
            // Any failure, checked I/O errors included, is rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String getFormatName() {
        return "xtr";
    }

    @Override
    public boolean equals(Object other) {
        // Two models are equal when they show the same rows, compared through getElementAt.
        if (!(other instanceof TraceListModel)) {
            return false;
        } else {
            TraceListModel model;
            if ((model = (TraceListModel) other).getSize() != this.getSize()) {
                return false;
            } else {
                for (int i = 0; i < this.getSize(); ++i) {
                    if (!this.getElementAt(i).equals(model.getElementAt(i))) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    // Row 0 and the even rows show an entry's target state.
    static boolean isState(int index) {
        return index % 2 == 0;
    }

    // The odd rows show a transition; its state is the row before it.
    static boolean isTransition(int index) {
        return index % 2 != 0;
    }

    // True at the end of the trace, where a new transition can be added without overwriting.
    final boolean isFreeSlot(int index) {
        return this.isLastIndex(index);
    }

    // rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable leaves unwrapped; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
