package com.talvitec.engine.connection;

/** Starts a command line and talks to it over its standard input and output. */
public final class CommandConnection extends Connection {
    private final String command;

    public CommandConnection(String name, String command) {
        super(name);
        this.command = command;
    }
}
