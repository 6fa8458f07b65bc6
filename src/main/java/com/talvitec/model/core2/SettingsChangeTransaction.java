package com.talvitec.model.core2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Option changes collected from a menu and applied to the settings together by commit. */
public class SettingsChangeTransaction {
    private final EngineSettings settings;
    private final Map<String, String> pending = new LinkedHashMap<>();

    public SettingsChangeTransaction(EngineSettings settings) {
        this.settings = settings;
    }

    /** A null value resets the option to its default. */
    public void setValue(String name, String value) {
        pending.put(name, value);
    }

    /** Whether the option will hold its default value once the transaction is committed. */
    public boolean willBeDefaultValue(String name) {
        Element proto = settings.getPrototype();
        Object def = proto == null ? null : proto.getPropertyValue(name);
        if (pending.containsKey(name)) {
            String v = pending.get(name);
            return v == null || Objects.equals(v, def == null ? null : def.toString());
        }
        return !settings.isPropertyLocal(name);
    }

    public void commit() {
        for (Map.Entry<String, String> e : pending.entrySet())
            settings.setValue(e.getKey(), e.getValue());
        pending.clear();
    }
}
