package com.talvitec.model.system.concrete;

import com.talvitec.engine.RangeSet;
import com.talvitec.model.system.SystemEdgeSelect;

/** One choice in a concrete state: the edges and the delays at which they can be taken. */
public final class ConcreteTransition {
    private final SystemEdgeSelect[] edges;
    private final RangeSet ranges;
    private final int status;
    private final String description;

    public ConcreteTransition(SystemEdgeSelect[] edges, RangeSet ranges, int status, String description) {
        this.edges = edges;
        this.ranges = ranges;
        this.status = status;
        this.description = description;
    }

    public SystemEdgeSelect[] getEdges() {
        return edges;
    }

    public RangeSet getRanges() {
        return ranges;
    }

    /** 1 blocked, 2 enabled, otherwise the colour of the player. */
    public int getStatus() {
        return status;
    }

    /** The stand-in knows no games: every choice belongs to player 0. */
    public int getPlayer() {
        return 0;
    }

    public boolean isSelectable() {
        return status == 2 && !ranges.getRanges().isEmpty();
    }

    public String getTransitionDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
