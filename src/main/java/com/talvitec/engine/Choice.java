package com.talvitec.engine;

/** One value of a ChoiceOption; toString is the text shown. */
public final class Choice {
    public String getValue() {
        throw new UnsupportedOperationException("not written yet");
    }
}
