/*
 * Collects every edge of every process of a system into one array when constructed, then marks
 * edges as covered as symbolic transitions are fed in. Each edge of a transition is matched to the
 * array entry with the same process index and edge index. setTransitions and add act only while
 * enabled is set, and setTransitions starts over unless cumulative is set. summary then reports
 * the count, the percentage and the edges not yet covered.
 */
package unnamed;

import com.talvitec.model.system.Process;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Follows the transitions of symbolic traces and counts which edges of the system they cover.
 */
public class TraceConsumer {
    // Kept over several traces (the test generator's running total).
    final boolean cumulative;
    /**
     * Off by default, so setTransitions and add do nothing until it is set; record itself counts
     * regardless.
     */
    boolean enabled = false;
    // Every edge of every process of the system, and how many of them were covered.
    SystemEdge[] edges;
    int covered = 0;
    // True once every edge is covered.
    boolean done = false;
    /**
     * Holds only entries of edges as returned by find, so summary can test each array entry
     * against it directly.
     */
    private final Set<SystemEdge> coveredEdges = new HashSet<SystemEdge>();

    public TraceConsumer(final DocumentHolder model) {
        this(model, false);
    }

    public TraceConsumer(final DocumentHolder model, final boolean cumulative) {
        this.cumulative = cumulative;
        final List<SystemEdge> all = new ArrayList<SystemEdge>();
        // A null model or a null system value leaves edges empty.
        final TalvitecSystem system = model == null ? null : (TalvitecSystem) model.value;
        if (system != null && system.getProcesses() != null) {
            for (final Object process : system.getProcesses()) {
                all.addAll(((Process) process).getEdges());
            }
        }
        this.edges = all.toArray(new SystemEdge[0]);
    }

    public void setTransitions(final List transitions) {
        if (!this.enabled) {
            return;
        }
        // Without cumulative, each call replaces the coverage of the previous trace instead of
        // adding to it.
        if (!this.cumulative) {
            this.coveredEdges.clear();
            this.covered = 0;
            this.done = false;
        }
        for (final Object transition : transitions) {
            record((SymbolicTransition) transition);
        }
    }

    public void add(final SymbolicTransition transition) {
        if (this.enabled) {
            record(transition);
        }
    }

    public void record(final SymbolicTransition transition) {
        if (transition == null || transition.getEdges() == null) {
            return;
        }
        for (final SystemEdgeSelect select : transition.getEdges()) {
            final SystemEdge edge = find(select);
            // add returns false for an edge already in the set, so covered counts distinct edges
            // even when a trace repeats one.
            if (edge != null && this.coveredEdges.add(edge)) {
                ++this.covered;
            }
        }
        // With no edges this becomes true at the first recorded transition, since 0 equals 0.
        this.done = this.covered == this.edges.length;
    }

    // The edge of the system the select stands for (by process and edge index), or null.
    private SystemEdge find(final SystemEdge select) {
        for (final SystemEdge edge : this.edges) {
            // Matching goes by process and edge index rather than identity, so an edge object from
            // a transition finds the system's own entry.
            if (edge.getProcess().getIndex() == select.getProcess().getIndex() && edge.getIndex() == select.getIndex()) {
                return edge;
            }
        }
        return null;
    }

    public boolean isCovered(final SystemEdge edge) {
        // Maps the given edge to the stored entry first, so any edge with the same indices is
        // reported the same way.
        final SystemEdge own = find(edge);
        return own != null && this.coveredEdges.contains(own);
    }

    public String summary() {
        final StringBuilder text = new StringBuilder("Covered edges: " + this.covered + "/" + this.edges.length);
        if (this.edges.length > 0) {
            // Skipped for zero edges to avoid dividing by zero; integer division rounds down, so 3
            // of 8 edges gives 37%.
            text.append(" (").append(100 * this.covered / this.edges.length).append("%)");
        }
        text.append("\nNot covered:");
        for (final SystemEdge edge : this.edges) {
            if (!this.coveredEdges.contains(edge)) {
                text.append("\n  ").append(edge);
            }
        }
        return text.toString();
    }
}
