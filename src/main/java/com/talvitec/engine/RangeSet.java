package com.talvitec.engine;

import java.util.List;

/** Ordered set of disjoint delay ranges. */
public final class RangeSet {
    public List<Range> getRanges() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Range getClosestRange(double value) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean contains(double value) {
        throw new UnsupportedOperationException("not written yet");
    }
}
