package com.talvitec.model.system;

/** An edge taking part in a transition, with its select values. */
public final class SystemEdgeSelect extends SystemEdge {
    public boolean isTheSame(SystemEdgeSelect other) {
        throw new UnsupportedOperationException("not written yet");
    }
}
