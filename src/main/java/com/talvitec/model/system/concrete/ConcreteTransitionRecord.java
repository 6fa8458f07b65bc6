/*
 * Records one step of a concrete trace and writes it as text. A record with null edges prints only
 * its target state; any other record prints the delay and edges before the target.
 */
package com.talvitec.model.system.concrete;

import com.talvitec.model.system.SystemEdgeSelect;

/** One step of a concrete trace: the delay, the edges taken (null for the start) and the target. */
public final class ConcreteTransitionRecord {
    private final double delay;
    private final SystemEdgeSelect[] edges;
    private final ConcreteState target;

    public ConcreteTransitionRecord(double delay, SystemEdgeSelect[] edges, ConcreteState target) {
        this.delay = delay;
        this.edges = edges;
        this.target = target;
    }

    public double getDelay() {
        return delay;
    }

    public SystemEdgeSelect[] getEdges() {
        return edges;
    }

    public ConcreteState getTarget() {
        return target;
    }

    public String traceFormat() {
        if (edges == null)
            return target.traceFormat();
        // With delay 2.5 and two edges, this gives "delay 2.5:" followed by each edge's toString
        // on one line, and the target's trace line on the next.
        StringBuilder sb = new StringBuilder("delay ").append(delay).append(':');
        for (SystemEdgeSelect e : edges)
            sb.append(' ').append(e);
        return sb.append('\n').append(target.traceFormat()).toString();
    }
}
