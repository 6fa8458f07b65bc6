package com.talvitec.model.system;

/** A state of a system; its locations are indexed by process. */
public abstract class SystemState {
    public SystemLocation[] getLocations() {
        throw new UnsupportedOperationException("not written yet");
    }
}
