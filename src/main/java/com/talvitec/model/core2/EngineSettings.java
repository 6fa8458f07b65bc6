package com.talvitec.model.core2;

/** Engine option values as properties; unset options come from the prototype (the defaults). */
public class EngineSettings extends Element {
    public EngineSettings(EngineSettings prototype) {
        super(prototype);
    }

    public String getValue(String option) {
        Object v = getPropertyValue(option);
        return v == null ? null : v.toString();
    }

    public void setValue(String option, String value) {
        setProperty(option, value);
    }

    /** Drops the local value so the default shows through. */
    public void resetToDefault(String option) {
        setProperty(option, null);
    }

    /** The local values in a new set with the same prototype. */
    public EngineSettings copy() {
        EngineSettings c = new EngineSettings((EngineSettings) getPrototype());
        for (String name : getPropertyNames())
            if (isPropertyLocal(name))
                c.setProperty(name, getPropertyValue(name));
        return c;
    }
}
