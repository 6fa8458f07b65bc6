package com.talvitec.model.system.symbolic;

import com.talvitec.model.system.SystemEdgeSelect;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import com.talvitec.engine.protocol.JsonMessageWriter;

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

    /** Two lines: the edges as a JSON array of edge references, then the target state. */
    public void writeXTRFormat(Writer writer) throws IOException {
        List<Object> refs = new ArrayList<>();
        if (edges != null)
            for (SystemEdgeSelect e : edges)
                refs.add(e.toJson());
        writer.write(JsonMessageWriter.toJson(refs));
        writer.write('\n');
        if (target == null)
            writer.write("null\n");
        else
            target.writeXTRFormat(writer);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SymbolicTransition))
            return false;
        SymbolicTransition t = (SymbolicTransition) o;
        return Objects.equals(source, t.source) && Arrays.equals(edges, t.edges) && Objects.equals(target, t.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, Arrays.hashCode(edges), target);
    }

    /** The edges, or the initial state for the first entry of a trace. */
    @Override
    public String toString() {
        if (edges == null)
            return String.valueOf(target);
        StringBuilder sb = new StringBuilder();
        for (SystemEdgeSelect e : edges)
            sb.append(sb.length() > 0 ? ", " : "").append(e);
        return edges.length == 0 ? "(delay)" : sb.toString();
    }
}
