package com.talvitec.engine.connection;

/** Starts a server executable and talks to it over its standard input and output. */
public final class LocalConnection extends Connection {
    private final String executable;

    public LocalConnection(String name, String executable) {
        super(name);
        this.executable = executable;
    }
}
