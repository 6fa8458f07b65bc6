/*
 * Starts a server process from the subclass's command line and uses its stdout as input and its
 * stdin as output.
 */
package com.talvitec.engine.connection;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A connection to a server process it starts, talking over the process's stdin and stdout. */
abstract class ProcessConnection extends Connection {
    private Process process;

    ProcessConnection(String name) {
        super(name);
    }

    abstract List<String> commandLine();

    @Override
    public void open() throws IOException {
        // A repeated open ends the earlier process before starting another.
        close();
        ProcessBuilder builder = new ProcessBuilder(commandLine());
        // The server's error output goes to this program's own stderr instead of mixing into the
        // protocol stream.
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        process = builder.start();
        input = process.getInputStream();
        output = process.getOutputStream();
    }

    @Override
    public void close() {
        if (process == null)
            return;
        try {
            // Closing stdin first lets the server see end of input and exit by itself; it gets one
            // second before destroy.
            output.close();
        } catch (IOException e) {
            // the process is ended below anyway
        }
        try {
            if (!process.waitFor(1, TimeUnit.SECONDS))
                process.destroy();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
        }
        process = null;
        input = null;
        output = null;
    }
}
