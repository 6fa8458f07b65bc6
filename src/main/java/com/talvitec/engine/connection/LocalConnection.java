package com.talvitec.engine.connection;

import java.util.List;

/** Starts a server executable and talks to it over its standard input and output. */
public final class LocalConnection extends ProcessConnection {
    private final String executable;

    public LocalConnection(String name, String executable) {
        super(name);
        this.executable = executable;
    }

    public String getExecutable() {
        return executable;
    }

    @Override
    List<String> commandLine() {
        return List.of(executable);
    }
}
