package com.talvitec.engine;

/** A decimal option with a range and limits on its fraction digits. */
public final class DecimalOption extends ValueOption {
    public Double getRangeMin() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Double getRangeMax() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getFracMin() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getFracMax() {
        throw new UnsupportedOperationException("not written yet");
    }
}
