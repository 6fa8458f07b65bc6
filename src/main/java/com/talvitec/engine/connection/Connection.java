package com.talvitec.engine.connection;

/** A named way to reach an engine server. */
public abstract class Connection {
    private final String name;

    protected Connection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
