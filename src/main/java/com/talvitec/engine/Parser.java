package com.talvitec.engine;

import com.talvitec.model.system.TalvitecSystem;

import java.io.InputStream;
import java.util.ArrayList;

/** Reads symbolic trace files (xtr). */
public final class Parser {
    private final InputStream input;

    public Parser(InputStream input) {
        this.input = input;
    }

    /** Returns the trace as a list of SymbolicTransition, entry 0 holding the initial state. */
    public ArrayList parseXTRTrace(TalvitecSystem system) {
        throw new UnsupportedOperationException("not written yet");
    }
}
