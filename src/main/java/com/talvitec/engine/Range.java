package com.talvitec.engine;

/** An interval of delays from start to end (either may be infinite). */
public final class Range {
    public double start;
    public double end;
}
