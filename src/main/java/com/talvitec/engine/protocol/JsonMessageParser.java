package com.talvitec.engine.protocol;

import java.io.InputStream;

/** Reads one JSON message from a stream into an object of a given view-model class. */
public final class JsonMessageParser {
    private final InputStream input;

    public JsonMessageParser(InputStream input) {
        this.input = input;
    }

    public Object visitObject(Class type) {
        throw new UnsupportedOperationException("not written yet");
    }
}
