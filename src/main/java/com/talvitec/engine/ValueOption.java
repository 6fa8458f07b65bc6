package com.talvitec.engine;

/** An option whose value is typed in a field. */
public abstract class ValueOption extends Option {
    protected ValueOption(String name, String display, String defaultValue) {
        super(name, display, defaultValue);
    }
}
