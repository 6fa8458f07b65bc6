package com.talvitec.engine;

/** An integer option with a range. */
public final class IntegerOption extends ValueOption {
    public Integer getRangeMin() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Integer getRangeMax() {
        throw new UnsupportedOperationException("not written yet");
    }
}
