package com.talvitec.engine;

import com.talvitec.model.core2.EngineSettings;

/** One engine option as the server describes it; its name is the settings key. */
public abstract class Option {
    private final String name;
    private final String display;
    private final String defaultValue;

    protected Option(String name, String display, String defaultValue) {
        this.name = name;
        this.display = display;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getDisplay() {
        return display;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /** Whether the settings hold a value of their own for this option. */
    public boolean isSet(EngineSettings settings) {
        return settings != null && settings.isPropertyLocal(name) && settings.getValue(name) != null;
    }

    /** Null when the value is acceptable, else why not. */
    abstract String check(String value);

    abstract void accept(OptionVisitor visitor);
}
