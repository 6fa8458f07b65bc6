package com.talvitec.model.system.concrete;

import com.talvitec.model.system.SystemState;

/** A concrete state: locations, variable and clock values, and its absolute time. */
public final class ConcreteState extends SystemState {
    public double getTime() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setTime(double time) {
        throw new UnsupportedOperationException("not written yet");
    }

    /** How long the state may delay. */
    public Limit getInvariant() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String traceFormat() {
        throw new UnsupportedOperationException("not written yet");
    }
}
