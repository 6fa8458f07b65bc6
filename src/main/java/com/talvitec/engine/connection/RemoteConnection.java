package com.talvitec.engine.connection;

/** Talks to a server over TCP at host:port. */
public final class RemoteConnection extends Connection {
    private final String host;
    private final int port;

    public RemoteConnection(String name, String host, int port) {
        super(name);
        this.host = host;
        this.port = port;
    }
}
