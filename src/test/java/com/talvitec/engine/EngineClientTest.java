/*
 * Tests the engine client end to end. It connects one engine to the server executable in the app
 * directory, loads one Sender/Receiver model and compiles it once, then asks for symbolic and
 * concrete states, successors and query results. The engine, document and system are static and
 * shared by every test: start sets them up and stop disconnects, so a test must not disconnect the
 * shared engine. One test writes a concrete trace to JSON and parses it back, and another starts a
 * second server on a free loopback port and compares its answer with the local one.
 */
package com.talvitec.engine;

import static org.junit.jupiter.api.Assertions.*;

import com.talvitec.engine.connection.LocalConnection;
import com.talvitec.engine.connection.RemoteConnection;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.PrototypeDocument;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTransition;
import com.talvitec.engine.protocol.JsonMessageParser;
import com.talvitec.engine.protocol.JsonMessageWriter;
import com.talvitec.engine.protocol.TAModelInterpreter;
import com.talvitec.engine.protocol.viewmodel.ConcreteStateViewModel;
import com.talvitec.engine.protocol.viewmodel.ConcreteTraceNode;
import com.talvitec.engine.protocol.viewmodel.ConcreteTraceViewModel;
import com.talvitec.model.system.concrete.ConcreteTransitionRecord;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The engine client against the stand-in server, started as the program starts it. */
class EngineClientTest {
    /**
     * The Sender can move from idle to sent only when x >= 2, sending on go and doing n = n + 1.
     * The Receiver's go? edge is its only move, so the one enabled transition always fires both
     * edges together. The gantt line gives S a bar of value 1 while x >= 2.
     */
    static final String MODEL = "<nta><declaration>chan go;\nint n;\nclock x;</declaration>"
            + "<template><name>Sender</name><declaration></declaration>"
            + "<location id='a0' x='0' y='0'><name>idle</name></location>"
            + "<location id='a1' x='100' y='0'><name>sent</name></location><init ref='a0'/>"
            + "<transition><source ref='a0'/><target ref='a1'/><label kind='guard'>x &gt;= 2</label>"
            + "<label kind='synchronisation'>go!</label><label kind='assignment'>n = n + 1</label></transition></template>"
            + "<template><name>Receiver</name><declaration></declaration>"
            + "<location id='b0' x='0' y='0'><name>wait</name></location>"
            + "<location id='b1' x='100' y='0'><name>done</name></location><init ref='b0'/>"
            + "<transition><source ref='b0'/><target ref='b1'/><label kind='synchronisation'>go?</label></transition></template>"
            + "<system>S = Sender();\nR = Receiver();\nsystem S, R;\ngantt { S: x &gt;= 2 -&gt; 1; }</system></nta>";

    static Path dir;
    static String server;
    static Engine engine;
    static Document document;
    static TalvitecSystem system;

    @BeforeAll
    static void start() throws Exception {
        // Holds every model file written by load.
        dir = Files.createTempDirectory("engine-test");
        server = serverExecutable();
        engine = connect(new LocalConnection("Local", server));
        document = load(MODEL);
        // getSystem adds compile problems to this raw list, and the assertion message shows them
        // if no system comes back.
        List problems = new ArrayList();
        system = engine.getSystem(document, problems);
        assertNotNull(system, problems.toString());
    }

    @AfterAll
    static void stop() {
        engine.disconnect();
    }

    // The launcher as the program finds it: the build writes it before the tests run.
    static String serverExecutable() {
        return new File(com.talvitec.gui.Main.getAppDir(), "bin-Linux/server").getAbsolutePath();
    }

    /**
     * Registers the connection as the only one, selects it by its name and then connects.
     */
    static Engine connect(com.talvitec.engine.connection.Connection c) throws Exception {
        Engine e = new Engine();
        e.resetConnections(List.of(c));
        e.selectConnection(c.getName());
        e.connect();
        return e;
    }

    static Document load(String text) throws Exception {
        // The document loads from a URL, so the text is first written to a new temp file in dir.
        // Load problems go to a list that is not checked.
        Path file = Files.createTempFile(dir, "model", ".xml");
        Files.writeString(file, text);
        return new PrototypeDocument().load(file.toUri().toURL(), new ArrayList());
    }

    static QueryResult check(String formula, List trace) {
        // Each call builds the options from a copy of the defaults with --diagnostic set to 0. Any
        // trace the engine reports is gathered by TraceCollector into the given list.
        EngineSettings settings = new EngineSettings(engine.getOptions().getDefaultSettings());
        settings.setValue("--diagnostic", "0");
        engine.setOptionSettings(settings);
        return engine.query(system, new Query(formula, ""), new TraceCollector(trace));
    }

    @Test
    void initialStateTransitionsAndSuccessorOfChannelSync() throws Exception {
        // In the initial state process 0 (Sender) is at idle, process 1 (Receiver) is at wait, and
        // n is 0.
        SymbolicState init = engine.getInitialState(system);
        assertEquals("idle", init.getLocations()[0].toString());
        assertEquals("wait", init.getLocations()[1].toString());
        assertEquals(0, init.getVariableValues()[system.getVariables().indexOf("n")]);
        List<SymbolicTransition> ts = engine.getTransitions(system, init);
        assertEquals(1, ts.size());
        SymbolicTransition t = ts.get(0);
        // The go handshake is a single transition made of two edges, one for each process.
        assertEquals(2, t.getEdges().length);
        // The order of the two edges is not assumed: the sender's edge is picked by process index
        // 0, and it must be the very edge object of the model's first Sender edge.
        SystemEdgeSelect sender = t.getEdges()[0].getProcess().getIndex() == 0 ? t.getEdges()[0] : t.getEdges()[1];
        assertSame(system.getProcess(0).getEdge(0).getEdge(), sender.getEdge());
        SymbolicState target = t.getTarget();
        assertEquals("sent", target.getLocations()[0].toString());
        assertEquals("done", target.getLocations()[1].toString());
        // Firing the pair moves both processes and applies n = n + 1, so n goes from 0 to 1.
        assertEquals(1, target.getVariableValues()[system.getVariables().indexOf("n")]);
        // Asking again gives an equal transition, so transitions from separate calls compare equal
        // by value.
        assertEquals(t, engine.getTransitions(system, init).get(0));
    }

    @Test
    void concreteSuccessorFiresAndItsTraceReadsBack() throws Exception {
        ConcreteState init = engine.getConcreteInitialState(system, "");
        // With no edges and a middle argument of 0, the call lists what is enabled: one
        // transition, the handshake.
        ConcreteSuccessor succ = engine.getConcreteSuccessor(system, init, new SystemEdgeSelect[0], 0, 0, 10);
        assertEquals(1, succ.getTransitions().length);
        com.talvitec.model.system.GanttBar bar = succ.getGanttChart().getRow(0).getBar(0); // gantt S: x >= 2 -> 1
        // The bar for S has value 1 and runs from 2.0, when x first reaches 2, to 10.0, the same
        // number as the last argument of the call.
        assertEquals(List.of(1, 2.0, 10.0), List.of(bar.value, bar.fromTime.getValue(), bar.toTime.getValue()));
        // Firing the enabled edges with 3 as the middle argument gives a state at time 3.0 with
        // the Receiver at done.
        ConcreteSuccessor fired = engine.getConcreteSuccessor(system, succ.getState(), succ.getTransitions()[0].getEdges(), 0, 3, 10);
        assertEquals("done", fired.getState().getLocations()[1].toString());
        assertEquals(3.0, fired.getState().getTime(), 1e-9);
        // At time 3 the clock x is already past 2, so the bar in the new chart starts at the
        // current time, 3.0.
        assertEquals(3.0, fired.getGanttChart().getRow(0).getBar(0).fromTime.getValue(), 1e-9); // absolute time

        // a uctr trace file reads back the same steps
        ConcreteTraceViewModel vm = new ConcreteTraceViewModel();
        // The view model mirrors the two calls above: the initial state, then one step with delay
        // 3 that fires the handshake edges into the fired state.
        vm.init = new ConcreteStateViewModel(init);
        vm.transitions = List.of(new ConcreteTraceNode(new ConcreteTransitionRecord(3, succ.getTransitions()[0].getEdges(), fired.getState())));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonMessageWriter writer = new JsonMessageWriter(out);
        writer.writeValue(vm);
        // The writer is flushed before out is read, so the parser gets the whole value.
        writer.flush();
        // The parser yields only a view model; interpretConcreteTrace turns it back into a
        // ConcreteTrace over system, whose states and edges are then compared with the originals.
        ConcreteTrace back = new TAModelInterpreter(system).interpretConcreteTrace((ConcreteTraceViewModel)
                new JsonMessageParser(new ByteArrayInputStream(out.toByteArray())).readObject(ConcreteTraceViewModel.class));
        assertEquals(init, back.getInitialState());
        ConcreteTransitionRecord step = (ConcreteTransitionRecord) back.getTransitions().get(0);
        assertEquals(3.0, step.getDelay());
        // Edges are matched with isTheSame, while states are compared with equals.
        assertTrue(step.getEdges()[0].isTheSame(succ.getTransitions()[0].getEdges()[0]));
        assertEquals(fired.getState(), step.getTarget());
    }

    @Test
    void aQueryGivesItsResultAndTrace() {
        List trace = new ArrayList();
        // check fills trace through TraceCollector, and 'T' is the result expected when R.done is
        // reachable.
        assertEquals('T', check("E<> R.done", trace).getResult());
        // The last collected transition must end with the Receiver at done, so the trace stops at
        // the goal.
        SymbolicTransition last = (SymbolicTransition) trace.get(trace.size() - 1);
        assertEquals("done", last.getTarget().getLocations()[1].toString());
    }

    @Test
    void anOutOfRangeErrorWhileCheckingIsListedAtItsPlace() throws Exception {
        // Narrowing n to [0,0] makes n = n + 1 go out of range the first time the Sender edge
        // fires.
        TalvitecSystem bounded = engine.getSystem(load(MODEL.replace("int n;", "int[0,0] n;")), new ArrayList());
        // No feedback object is passed; the error comes back in the result's errors list.
        QueryResult r = engine.query(bounded, new Query("E<> R.done", ""), null);
        // The path names the first transition of template Sender and its assignment label.
        assertEquals("/nta/template[Sender]/transition[0]/assignment", ((CannotEvaluateException) r.errors.get(0)).errorPath);
    }

    @Test
    void remoteConnectionOnLoopbackGivesTheSameAnswer() throws Exception {
        int port;
        // Binding port 0 gets a free port, and the socket is closed right away so the server can
        // listen on that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Server output is merged and discarded, so it cannot fill a pipe that nobody reads.
        java.lang.Process p = new ProcessBuilder(server, "--port", Integer.toString(port)).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // Tries to connect up to 100 times, 100 ms apart (about 10 seconds), and stops at the
            // first success. If none succeeds, the loop just ends and the connect below is tried
            // anyway.
            for (int i = 0; i < 100; i++) {
                try (Socket probe = new Socket("127.0.0.1", port)) {
                    break;
                } catch (java.io.IOException e) {
                    Thread.sleep(100);
                }
            }
            Engine remote = connect(new RemoteConnection("Remote", "127.0.0.1", port));
            TalvitecSystem sys = remote.getSystem(document, new ArrayList());
            // For the same document both engines must give the same initial state, compared
            // through its JSON form.
            assertEquals(engine.getInitialState(system).toJson(), remote.getInitialState(sys).toJson());
            remote.disconnect();
        } finally {
            // The server process is destroyed even when connecting or an assertion fails.
            p.destroy();
        }
    }

    /** Keeps the trace of a query. */
    static final class TraceCollector implements QueryFeedback {
        /**
         * Collects the transitions of every trace reported.
         */
        final List into;

        TraceCollector(List into) {
            this.into = into;
        }

        /**
         * A null trace is skipped, and traces from several calls are appended in order.
         */
        public void setTrace(char type, String message, List trace, int index, QueryResult result) {
            if (trace != null)
                into.addAll(trace);
        }

        /**
         * This and the remaining callbacks are empty, so progress, text and statistical traces are
         * ignored.
         */
        public void setSystemInfo(long mem, long rmem, long swap) {
        }

        public void setProgressAvail(boolean avail) {
        }

        public void setProgress(int pwlist, long totmem, long selfmem, long memb, long memc, long swapb, long swapc,
                long cpu, long scpu, long ref) {
        }

        public void setLength(int length) {
        }

        public void setCurrent(int current) {
        }

        public void setTraceSMC(char type, String message, ConcreteTrace trace, int index, QueryResult result) {
        }

        public void setFeedback(String feedback) {
        }

        public void appendText(String text) {
        }

        public void setResultText(String text) {
        }
    }
}
