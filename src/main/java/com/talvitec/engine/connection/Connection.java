package com.talvitec.engine.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A named way to reach an engine server; open gives the two streams of one session. */
public abstract class Connection {
    private final String name;
    protected InputStream input;
    protected OutputStream output;

    protected Connection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Starts a session; afterwards getInput/getOutput talk to the server. */
    public abstract void open() throws IOException;

    /** Ends the session, if any. */
    public abstract void close();

    public InputStream getInput() {
        return input;
    }

    public OutputStream getOutput() {
        return output;
    }
}
