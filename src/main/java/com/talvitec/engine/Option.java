package com.talvitec.engine;

import com.talvitec.model.core2.EngineSettings;

/** One engine option as the server describes it; its name is the settings key. */
public abstract class Option {
    public String getName() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getDisplay() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getDefaultValue() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isSet(EngineSettings settings) {
        throw new UnsupportedOperationException("not written yet");
    }
}
