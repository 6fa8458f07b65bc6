package com.talvitec.engine;

import com.talvitec.engine.protocol.JsonMessageParser;
import com.talvitec.engine.protocol.TAModelInterpreter;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTransition;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads symbolic trace files (xtr) as SymbolicState/SymbolicTransition.writeXTRFormat write them:
 * the initial state on one line, then per transition a line of edge references and a line with the
 * target state, then a line ".".
 */
public final class Parser {
    private final InputStream input;

    public Parser(InputStream input) {
        this.input = input;
    }

    /** Returns the trace as a list of SymbolicTransition, entry 0 holding the initial state. */
    public ArrayList parseXTRTrace(TalvitecSystem system) {
        TAModelInterpreter interpreter = new TAModelInterpreter(system);
        ArrayList trace = new ArrayList();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            String line = next(reader);
            SymbolicState state = interpreter.interpretSymbolicState(JsonMessageParser.parse(line));
            trace.add(new SymbolicTransition(null, null, state));
            while (!(line = next(reader)).equals(".")) {
                List edges = (List) JsonMessageParser.parse(line);
                SymbolicState target = interpreter.interpretSymbolicState(JsonMessageParser.parse(next(reader)));
                trace.add(new SymbolicTransition(state, interpreter.interpretEdges(edges), target));
                state = target;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (RuntimeException e) {
            throw new EngineException("Not a trace of this system: " + e.getMessage(), e);
        }
        return trace;
    }

    private static String next(BufferedReader reader) throws IOException {
        String line;
        do {
            line = reader.readLine();
            if (line == null)
                throw new EngineException("Unexpected end of trace file");
        } while (line.trim().isEmpty());
        return line.trim();
    }
}
