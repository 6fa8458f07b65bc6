package com.talvitec.model.core2;

/** One expression plotted in a horizon. */
public class Series {
    private final String expression;

    public Series(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }
}
