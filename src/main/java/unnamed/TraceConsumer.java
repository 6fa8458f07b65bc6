package unnamed;

import com.talvitec.model.system.Process;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the transitions of symbolic traces and counts which edges of the system they cover.
 */
public class TraceConsumer {
    final DocumentHolder model;
    // Kept over several traces (the test generator's running total).
    final boolean cumulative;
    boolean enabled = false;
    // Every edge of every process of the system, and how many of them were covered.
    SystemEdge[] edges;
    int covered = 0;
    // True once every edge is covered.
    boolean done = false;

    public TraceConsumer(final DocumentHolder model) {
        this(model, false);
    }

    public TraceConsumer(final DocumentHolder model, final boolean cumulative) {
        this.model = model;
        this.cumulative = cumulative;
        final List<SystemEdge> all = new ArrayList<SystemEdge>();
        final TalvitecSystem system = model == null ? null : (TalvitecSystem) model.value;
        if (system != null && system.getProcesses() != null) {
            for (final Object process : system.getProcesses()) {
                all.addAll(((Process) process).getEdges());
            }
        }
        this.edges = all.toArray(new SystemEdge[0]);
    }

    public void setTransitions(final List transitions) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void add(final SymbolicTransition transition) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void record(final SymbolicTransition transition) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isCovered(final SystemEdge edge) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String summary() {
        throw new UnsupportedOperationException("not written yet");
    }
}
