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
        try {
            double v = Double.parseDouble(value.trim());
            return (min != null && v < min) || (max != null && v > max) ? value + " out of range" : null;
        } catch (NumberFormatException e) {
            return value + " is no number";
        }
    }

    @Override
    void accept(OptionVisitor visitor) {
        visitor.visit(this);
    }
}
