package com.talvitec.engine.protocol;

import java.io.OutputStream;

/** Writes view-model objects to a stream as JSON. */
public final class JsonMessageWriter {
    private final OutputStream output;

    public JsonMessageWriter(OutputStream output) {
        this.output = output;
    }

    public void visit(Object object) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void flush() {
        throw new UnsupportedOperationException("not written yet");
    }
}
