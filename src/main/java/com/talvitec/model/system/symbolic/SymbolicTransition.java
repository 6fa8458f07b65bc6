package com.talvitec.model.system.symbolic;

import com.talvitec.model.system.SystemEdgeSelect;

import java.io.IOException;
import java.io.Writer;

/**
 * A symbolic step from source to target over the edges. The target is null when the step cannot
 * be taken; the first entry of a trace has no source and no edges.
 */
public final class SymbolicTransition {
    private final SymbolicState source;
    private final SystemEdgeSelect[] edges;
    private final SymbolicState target;

    public SymbolicTransition(SymbolicState source, SystemEdgeSelect[] edges, SymbolicState target) {
        this.source = source;
        this.edges = edges;
        this.target = target;
    }

    public SymbolicState getSource() {
        return source;
    }

    public SystemEdgeSelect[] getEdges() {
        return edges;
    }

    public SymbolicState getTarget() {
        return target;
    }

    public void writeXTRFormat(Writer writer) throws IOException {
        throw new UnsupportedOperationException("not written yet");
    }
}
