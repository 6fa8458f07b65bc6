/*
 * Opens a TCP socket to a fixed host and port and uses its two streams as the session's input and
 * output.
 */
package com.talvitec.engine.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Talks to a server over TCP at host:port. */
public final class RemoteConnection extends Connection {
    private final String host;
    private final int port;
    private Socket socket;

    public RemoteConnection(String name, String host, int port) {
        super(name);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public void open() throws IOException {
        close();
        socket = new Socket();
        // Gives up after 5000 milliseconds with an IOException if the server does not accept.
        socket.connect(new InetSocketAddress(host, port), 5000);
        input = socket.getInputStream();
        output = socket.getOutputStream();
    }

    @Override
    public void close() {
        if (socket == null)
            return;
        try {
            // Closing the socket also closes both streams; the fields are then cleared so a later
            // open starts fresh.
            socket.close();
        } catch (IOException e) {
            // nothing more to release
        }
        socket = null;
        input = null;
        output = null;
    }
}
