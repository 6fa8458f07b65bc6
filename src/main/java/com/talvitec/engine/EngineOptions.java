package com.talvitec.engine;

import com.talvitec.model.core2.EngineSettings;

import java.util.List;

/** The set of options the connected engine supports. */
public final class EngineOptions {
    public EngineSettings getDefaultSettings() {
        throw new UnsupportedOperationException("not written yet");
    }

    /** Adds a message to messages for each setting the engine does not support. */
    public void validate(EngineSettings settings, List messages) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void accept(OptionVisitor visitor) {
        throw new UnsupportedOperationException("not written yet");
    }
}
