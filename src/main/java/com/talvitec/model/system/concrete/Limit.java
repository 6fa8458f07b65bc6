/*
 * Holds a time bound as a value plus strictness; an infinite value marks it unbounded, whether it
 * is passed in or comes from the default constructor.
 */
package com.talvitec.model.system.concrete;

/** A time bound: a value and whether it is strict. The no-argument bound is unbounded. */
public final class Limit {
    private final boolean unbounded;
    private final double value;
    private final boolean strict;

    public Limit() {
        this.unbounded = true;
        this.value = Double.POSITIVE_INFINITY;
        this.strict = true;
    }

    public Limit(double value, boolean strict) {
        this.unbounded = Double.isInfinite(value);
        this.value = value;
        this.strict = strict;
    }

    public boolean isUnbounded() {
        return unbounded;
    }

    public double getValue() {
        return value;
    }

    public double getDoubleValue() {
        return value;
    }

    public boolean isStrict() {
        return strict;
    }

    @Override
    public String toString() {
        // Prints "<5.0" for a strict bound of 5 and "<=5.0" for a non-strict one. An unbounded
        // limit prints "inf" whatever its strictness.
        return unbounded ? "inf" : (strict ? "<" : "<=") + value;
    }
}
