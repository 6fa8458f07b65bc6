/*
 * Keeps an option whose setting must equal the value of one of its choices, held in a private copy
 * of the list given. check looks the value up and returns "no choice <value>" when nothing
 * matches, or null when it is accepted.
 */
package com.talvitec.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** An option whose value is one of a fixed set of choices. */
public final class ChoiceOption extends Option {
    private final List<Choice> choices;

    public ChoiceOption(String name, String display, String defaultValue, List<Choice> choices) {
        super(name, display, defaultValue);
        this.choices = new ArrayList<>(choices);
    }

    public Collection<Choice> getChoices() {
        return choices;
    }

    /**
     * Linear scan in list order: when values repeat, the first equal choice wins, and null comes
     * back when none matches.
     */
    public Choice getChoiceByValue(String value) {
        for (Choice c : choices)
            if (c.getValue().equals(value))
                return c;
        return null;
    }

    @Override
    String check(String value) {
        return getChoiceByValue(value) == null ? "no choice " + value : null;
    }

    @Override
    void accept(OptionVisitor visitor) {
        visitor.visit(this);
    }
}
