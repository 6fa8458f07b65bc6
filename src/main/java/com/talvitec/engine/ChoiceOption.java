package com.talvitec.engine;

import java.util.Collection;

/** An option whose value is one of a fixed set of choices. */
public final class ChoiceOption extends Option {
    public Collection<Choice> getChoices() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Choice getChoiceByValue(String value) {
        throw new UnsupportedOperationException("not written yet");
    }
}
