/*
 * Describes a decimal option by a range kept as nullable Doubles and by minimum and maximum
 * fraction digit counts, all fixed when it is built and read through getters. Only the range goes
 * to the inherited check.
 */
package com.talvitec.engine;

/** A decimal option with a range and limits on its fraction digits. */
public final class DecimalOption extends ValueOption {
    private final Double min;
    private final Double max;
    private final int fracMin;
    private final int fracMax;

    public DecimalOption(String name, String display, String defaultValue, Double min, Double max, int fracMin, int fracMax) {
        super(name, display, defaultValue);
        this.min = min;
        this.max = max;
        this.fracMin = fracMin;
        this.fracMax = fracMax;
    }

    public Double getRangeMin() {
        return min;
    }

    public Double getRangeMax() {
        return max;
    }

    public int getFracMin() {
        return fracMin;
    }

    public int getFracMax() {
        return fracMax;
    }

    @Override
    String check(String value) {
        // The fraction digit limits take no part here; the outcome comes wholly from the inherited
        // check with these bounds.
        return check(value, min, max, false);
    }

    @Override
    void accept(OptionVisitor visitor) {
        visitor.visit(this);
    }
}
