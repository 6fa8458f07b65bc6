package com.talvitec.model.system.symbolic;

import com.talvitec.model.system.SystemState;

import java.io.IOException;
import java.io.Writer;

/** A symbolic state: locations, variable values and a clock zone. */
public final class SymbolicState extends SystemState {
    public void writeXTRFormat(Writer writer) throws IOException {
        throw new UnsupportedOperationException("not written yet");
    }
}
