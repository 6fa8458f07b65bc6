package com.talvitec.engine;

/** An interval of delays from start to end (either may be infinite). */
public final class Range {
    public double start;
    public double end;

    public Range(double start, double end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return "[" + start + "," + end + "]";
    }
}
