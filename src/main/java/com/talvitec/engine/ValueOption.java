package com.talvitec.engine;

/** An option whose value is typed in a field. */
public abstract class ValueOption extends Option {
    protected ValueOption(String name, String display, String defaultValue) {
        super(name, display, defaultValue);
    }

    /** Null when value is a number (an integer if asked) within the bounds that are set, else what is wrong. */
    static String check(String value, Number min, Number max, boolean integer) {
        try {
            double v = integer ? Integer.parseInt(value.trim()) : Double.parseDouble(value.trim());
            return (min != null && v < min.doubleValue()) || (max != null && v > max.doubleValue()) ? value + " out of range" : null;
        } catch (NumberFormatException e) {
            return value + (integer ? " is no integer" : " is no number");
        }
    }
}
