package com.talvitec.model.system.concrete;

import com.talvitec.model.system.SystemEdgeSelect;

/** A randomly picked step: edges and delay. */
public final class RandomTransition {
    public SystemEdgeSelect[] edges;
    public double delay;

    public RandomTransition(SystemEdgeSelect[] edges, double delay) {
        this.edges = edges;
        this.delay = delay;
    }
}
