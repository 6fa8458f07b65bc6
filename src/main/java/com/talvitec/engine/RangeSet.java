package com.talvitec.engine;

import java.util.ArrayList;
import java.util.List;

/** Ordered set of disjoint delay ranges. */
public final class RangeSet {
    private final List<Range> ranges;

    public RangeSet(List<Range> ranges) {
        this.ranges = new ArrayList<>(ranges);
    }

    public List<Range> getRanges() {
        return ranges;
    }

    /** The range holding the value, else the one with the nearest end; null when empty. */
    public Range getClosestRange(double value) {
        Range best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (Range r : ranges) {
            double d = value < r.start ? r.start - value : value > r.end ? value - r.end : 0;
            if (d < bestDistance) {
                bestDistance = d;
                best = r;
            }
        }
        return best;
    }

    public boolean contains(double value) {
        for (Range r : ranges)
            if (r.start <= value && value <= r.end)
                return true;
        return false;
    }

    @Override
    public String toString() {
        return ranges.toString();
    }
}
