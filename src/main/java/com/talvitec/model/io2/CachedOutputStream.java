package com.talvitec.model.io2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Collects everything written in memory and writes the file on close, so a failed export leaves no half-written file. */
public class CachedOutputStream extends ByteArrayOutputStream {
    private final File file;
    private boolean closed;

    public CachedOutputStream(File file) {
        this.file = file;
    }

    @Override
    public void close() throws IOException {
        if (closed)
            return;
        closed = true;
        Files.write(file.toPath(), toByteArray());
    }
}
