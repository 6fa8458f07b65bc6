/*
 * Integer option that checks values against optional bounds, with a null min or max leaving that
 * side open.
 */
package com.talvitec.engine;

/** An integer option with a range. */
public final class IntegerOption extends ValueOption {
    private final Integer min;
    private final Integer max;

    public IntegerOption(String name, String display, String defaultValue, Integer min, Integer max) {
        super(name, display, defaultValue);
        this.min = min;
        this.max = max;
    }

    public Integer getRangeMin() {
        return min;
    }

    public Integer getRangeMax() {
        return max;
    }

    @Override
    String check(String value) {
        // Passing true makes "3.5" fail as "3.5 is no integer" even inside the range.
        return check(value, min, max, true);
    }

    @Override
    void accept(OptionVisitor visitor) {
        visitor.visit(this);
    }
}
