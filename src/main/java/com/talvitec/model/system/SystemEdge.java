package com.talvitec.model.system;

import com.talvitec.model.core2.Edge;

/** One edge of one process. */
public class SystemEdge {
    public Edge getEdge() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Process getProcess() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getProcessName() {
        throw new UnsupportedOperationException("not written yet");
    }
}
