package com.talvitec.engine;

/** One value of a ChoiceOption; toString is the text shown. */
public final class Choice {
    private final String value;
    private final String display;

    public Choice(String value, String display) {
        this.value = value;
        this.display = display;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return display;
    }
}
