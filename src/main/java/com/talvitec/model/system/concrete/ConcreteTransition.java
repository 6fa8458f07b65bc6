package com.talvitec.model.system.concrete;

import com.talvitec.engine.RangeSet;
import com.talvitec.model.system.SystemEdgeSelect;

/** One choice in a concrete state: the edges and the delays at which they can be taken. */
public final class ConcreteTransition {
    public SystemEdgeSelect[] getEdges() {
        throw new UnsupportedOperationException("not written yet");
    }

    public RangeSet getRanges() {
        throw new UnsupportedOperationException("not written yet");
    }

    /** 1 blocked, 2 enabled, otherwise the colour of the player. */
    public int getStatus() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getPlayer() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isSelectable() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getTransitionDescription() {
        throw new UnsupportedOperationException("not written yet");
    }
}
