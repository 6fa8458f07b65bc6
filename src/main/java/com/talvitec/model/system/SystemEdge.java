/*
 * Ties a template edge to the process that owns it and to its index in that process's edge list;
 * toString shows the process name with the edge's name, or # and the index when no edge is
 * attached.
 */
package com.talvitec.model.system;

import com.talvitec.model.core2.Edge;

/** One edge of one process. */
public class SystemEdge {
    private final Process process;
    private final int index;
    private final Edge edge;

    public SystemEdge(Process process, int index, Edge edge) {
        this.process = process;
        this.index = index;
        this.edge = edge;
    }

    public Edge getEdge() {
        return edge;
    }

    public Process getProcess() {
        return process;
    }

    public String getProcessName() {
        return process.getName();
    }

    /** Index of the edge in its template's edge order. */
    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return process.getName() + ": " + (edge == null ? "#" + index : edge.getName());
    }
}
