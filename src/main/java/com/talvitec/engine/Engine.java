package com.talvitec.engine;

import com.talvitec.engine.connection.Connection;
import com.talvitec.engine.protocol.viewmodel.RandomTransitionQuery;
import com.talvitec.model.core2.DataSet2D;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.lscsystem.LscProcess;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;
import com.talvitec.model.system.concrete.RandomTransition;
import com.talvitec.model.system.symbolic.SymbolicState;

import com.talvitec.engine.protocol.JsonMessageParser;
import com.talvitec.engine.protocol.JsonMessageWriter;
import com.talvitec.engine.protocol.TAModelInterpreter;
import com.talvitec.model.core2.Data2D;
import com.talvitec.model.core2.Horizon;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.QueryValue;
import com.talvitec.model.core2.Series;
import com.talvitec.model.core2.lsc.LscElement;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.system.GanttBar;
import com.talvitec.model.system.GanttChart;
import com.talvitec.model.system.GanttRow;
import com.talvitec.model.system.concrete.ConcreteTransition;
import com.talvitec.model.system.concrete.Limit;
import com.talvitec.model.system.symbolic.SymbolicTransition;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.xml.sax.SAXException;

/**
 * Client of the engine server: keeps the named connections, runs submitted jobs one at a time on
 * its own worker thread and answers the model questions through the selected connection.
 */
public class Engine {
    // Guards the connection registry only; callers lock the engine itself around long calls.
    private final Object connectionLock = new Object();
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private Connection connection;
    // The open session: the connection it was opened on and its two streams. Guarded by sessionLock.
    private final Object sessionLock = new Object();
    private Connection session;
    private BufferedReader in;
    private Writer out;
    // One request/answer pair at a time; cancel writes past it (under sessionLock only).
    private final Object requestLock = new Object();
    private int nextId;
    private volatile boolean querying;
    // The running query's feedback, which hears the server's progress (null when none runs), and whether it was told to show it.
    private QueryFeedback progressFeedback;
    private boolean progressShown;
    private EngineOptions options;
    private EngineSettings settings;
    private TalvitecSystem system;
    // The model text the server session holds, or null.
    private String loadedModel;
    private double lastMaxDelay = 10;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "Engine.worker");
        thread.setDaemon(true);
        return thread;
    });

    /** Queues the job; it runs on the worker thread and anything it throws goes to job.error. */
    public void submit(final Job job) {
        worker.execute(() -> {
            try {
                job.run(this);
            }
            catch (Throwable t) {
                job.error(t);
            }
        });
    }

    /** Replaces the known connections. The selected one stays selected if its name is still listed. */
    public void resetConnections(final List<Connection> list) {
        synchronized (connectionLock) {
            connections.clear();
            for (final Connection c : list)
                connections.put(c.getName(), c);
            if (connection != null)
                connection = connections.get(connection.getName());
        }
    }

    /** The known connections by name, in the order they were given. */
    public Map<String, Connection> getConnections() {
        synchronized (connectionLock) {
            return new LinkedHashMap<>(connections);
        }
    }

    /** Selects the connection with this name; an unknown name leaves none selected. */
    public void selectConnection(final String name) {
        synchronized (connectionLock) {
            connection = connections.get(name);
        }
    }

    /** The selected connection, or null. */
    public Connection getConnection() {
        synchronized (connectionLock) {
            return connection;
        }
    }

    /** Hook: the server answered the handshake with its options. */
    protected void serverAvailable(EngineOptions options) {
    }

    /** Hook: the server cannot be reached or the session ended. */
    protected void serverUnavailable(String reason) {
    }

    /** Opens a session on the selected connection unless one is open on it, and reads the options. */
    public void connect() throws EngineException, IOException {
        final EngineOptions opts;
        synchronized (requestLock) {
            final Connection c = getConnection();
            if (c == null)
                throw new EngineException("No engine connection selected");
            synchronized (sessionLock) {
                if (session == c && in != null)
                    return;
            }
            disconnect();
            try {
                c.open();
                synchronized (sessionLock) {
                    session = c;
                    in = new BufferedReader(new InputStreamReader(c.getInput(), StandardCharsets.UTF_8));
                    out = new OutputStreamWriter(c.getOutput(), StandardCharsets.UTF_8);
                }
                final Map<String, Object> answer = request("hello");
                opts = new EngineOptions((List<Map<String, Object>>) answer.get("options"));
                options = opts;
            } catch (IOException | RuntimeException e) {
                disconnect();
                serverUnavailable(e.getMessage());
                throw e;
            }
        }
        serverAvailable(opts);
    }

    /** Switches to the selected connection on the worker; failures are reported through the hook. */
    public void tryConnect() {
        disconnect();
        submit(new Job() {
            public void run(Engine engine) {
                try {
                    connect();
                } catch (IOException e) {
                    throw new EngineException("Cannot connect: " + e.getMessage(), e);
                }
            }

            public void error(Throwable e) {
                // already reported through serverUnavailable
            }
        });
    }

    /** Ends the session; a request waiting on it fails. */
    public void disconnect() {
        synchronized (sessionLock) {
            if (session != null)
                session.close();
            session = null;
            in = null;
            out = null;
            loadedModel = null;
        }
    }

    /** Asks the server to stop the running query; returns at once. */
    public void cancel() {
        if (querying)
            try {
                send(Map.of("id", -1, "kind", "cancel"));
            } catch (IOException e) {
                disconnect();
            }
    }

    public EngineOptions getOptions() {
        return options;
    }

    /** The settings sent with the following queries. */
    public void setOptionSettings(EngineSettings settings) {
        this.settings = settings;
    }

    /** Compiles the document; problems are added to the list. Null when it cannot be built. */
    public TalvitecSystem getSystem(Document document, List problems) {
        final String xml;
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            document.save(bytes);
            xml = bytes.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new EngineException("Cannot write the model: " + e.getMessage(), e);
        }
        synchronized (requestLock) {
            final Map<String, Object> answer = build(xml);
            for (final Map p : (List<Map>) answer.getOrDefault("problems", List.of()))
                problems.add(problem(p, p.get("path")));
            if (!Boolean.TRUE.equals(answer.get("ok")))
                return null;
            final List<String[]> processes = new ArrayList<>();
            for (final Map p : (List<Map>) answer.get("processes"))
                processes.add(new String[] { (String) p.get("name"), (String) p.get("template") });
            final TalvitecSystem.SupportedMethods methods = new TalvitecSystem.SupportedMethods();
            final Map m = (Map) answer.get("methods");
            methods.symbolic = m == null || !Boolean.FALSE.equals(m.get("symbolic"));
            methods.stochastic = m != null && Boolean.TRUE.equals(m.get("stochastic"));
            system = new TalvitecSystem(document, xml, processes, (List<String>) answer.get("variables"),
                    (List<String>) answer.get("clocks"), methods);
            return system;
        }
    }

    /** The system built last. */
    public TalvitecSystem getSystem() {
        return system;
    }

    /**
     * The scenario process of the document's first LSC template, or null when there is none. Given
     * a list, the labels of every LSC template are checked on the server and their problems added.
     */
    public LscProcess getLscProcess(Document document, List problems) {
        if (problems != null)
            checkLscLabels(document, problems);
        for (Node n = document.getFirst(); n != null; n = n.getNext())
            if (n instanceof LscTemplate)
                return new LscProcess(String.valueOf(n.getPropertyValue("name")), (LscTemplate) n);
        return null;
    }

    // The server builds the model with each LSC template added as an automaton, named by a word found
    // nowhere in the model, in the system line: one loop per labelled condition (as guard), update (as
    // assignment) and message (its label as the channel received on). A problem in a loop is listed
    // at its LSC element's label.
    private void checkLscLabels(Document document, List problems) {
        final Map<String, String> places = new HashMap<>();
        final StringWriter xml = new StringWriter();
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            document.save(bytes);
            final org.w3c.dom.Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(bytes.toByteArray()));
            final org.w3c.dom.Node system = dom.getElementsByTagName("system").item(0);
            String names = "", id = "lsc";
            while (bytes.toString().contains(id))
                id += "_";
            for (Node n = document.getFirst(); n != null; n = n.getNext()) {
                if (!(n instanceof LscTemplate))
                    continue;
                final String name = String.valueOf(n.getPropertyValue("name"));
                id += "_";
                final org.w3c.dom.Element t = add(dom.getDocumentElement(), system, "template", null, null);
                add(t, null, "name", null, null).setTextContent(id);
                add(t, null, "location", "id", "l");
                add(t, null, "init", "ref", "l");
                final Map<String, Integer> count = new HashMap<>();
                int k = 0;
                for (Node e = n.getFirst(); e != null; e = e.getNext()) {
                    final String type = ((LscElement) e).getType();
                    final int i = count.merge(type, 1, Integer::sum) - 1;
                    final String label = java.util.Objects.toString(e.getPropertyValue("label"), "");
                    if (type.equals("instance") || type.equals("prechart") || label.isBlank())
                        continue;
                    final String kind = type.equals("condition") ? "guard" : type.equals("update") ? "assignment" : "synchronisation";
                    places.put("/nta/template[" + id + "]/transition[" + k++ + "]/" + kind, "/nta/lsctemplate[" + name + "]/" + type + "[" + i + "]/label");
                    final org.w3c.dom.Element loop = add(t, null, "transition", null, null);
                    add(loop, null, "source", "ref", "l");
                    add(loop, null, "target", "ref", "l");
                    add(loop, null, "label", "kind", kind).setTextContent(label + (type.equals("message") ? "?" : ""));
                }
                names += ", " + id;
            }
            if (names.isEmpty())
                return;
            system.setTextContent(system.getTextContent().replaceFirst("(?s)(.*\\bsystem\\b[^;]*);", "$1" + Matcher.quoteReplacement(names) + ";"));
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(dom), new StreamResult(xml));
        } catch (IOException | ParserConfigurationException | SAXException | TransformerException e) {
            throw new EngineException("Cannot write the model: " + e.getMessage(), e);
        }
        synchronized (requestLock) {
            for (final Map p : (List<Map>) build(xml.toString()).getOrDefault("problems", List.of()))
                if (places.containsKey(p.get("path")))
                    problems.add(problem(p, places.get(p.get("path"))));
        }
    }

    // A new element inserted into parent before the node given (null: at the end), with the
    // attribute set unless it is null.
    private static org.w3c.dom.Element add(org.w3c.dom.Node parent, org.w3c.dom.Node before, String tag, String attribute, String value) {
        final org.w3c.dom.Element e = (org.w3c.dom.Element) parent.insertBefore(parent.getOwnerDocument().createElement(tag), before);
        if (attribute != null)
            e.setAttribute(attribute, value);
        return e;
    }

    /** The strategy names the server offers. */
    public ArrayList getStrategies(boolean symbolic) {
        return new ArrayList((List) request("strategies").get("strategies"));
    }

    /** The server offers no strategies, so only "none" can be chosen. */
    public void setStrategy(String name, boolean symbolic) {
        if (name != null && !name.isEmpty() && !name.startsWith("("))
            throw new EngineException("Unknown strategy: " + name);
    }

    public SymbolicState getInitialState(TalvitecSystem system) {
        synchronized (requestLock) {
            load(system);
            return new TAModelInterpreter(system).interpretSymbolicState(request("initial").get("state"));
        }
    }

    /** The SymbolicTransitions leaving the state. */
    public ArrayList getTransitions(TalvitecSystem system, SymbolicState state) {
        synchronized (requestLock) {
            load(system);
            final TAModelInterpreter interpreter = new TAModelInterpreter(system);
            final ArrayList list = new ArrayList();
            for (final Map t : (List<Map>) request("transitions", "state", state.getData()).get("transitions"))
                list.add(new SymbolicTransition(state, interpreter.interpretEdges((List) t.get("edges")),
                        interpreter.interpretSymbolicState(t.get("target"))));
            return list;
        }
    }

    public ConcreteState getConcreteInitialState(TalvitecSystem system, String strategy) {
        synchronized (requestLock) {
            load(system);
            return new TAModelInterpreter(system).interpretConcreteState(
                    request("concreteInitial", "strategy", strategy == null ? "" : strategy).get("state"), 0);
        }
    }

    /** The state at absTime delayed by delay and, if edges are given, stepped over them; with its choices up to maxDelay. */
    public ConcreteSuccessor getConcreteSuccessor(TalvitecSystem system, ConcreteState state, SystemEdgeSelect[] edges,
            double absTime, double delay, double maxDelay) throws CloneNotSupportedException {
        final Map<String, Object> answer;
        synchronized (requestLock) {
            load(system);
            answer = request("concreteSuccessor", "state", state.getData(), "edges", refs(edges), "delay", delay,
                    "maxDelay", maxDelay);
        }
        final TAModelInterpreter interpreter = new TAModelInterpreter(system);
        final ConcreteState target = interpreter.interpretConcreteState(answer.get("state"), absTime + delay);
        final List<ConcreteTransition> choices = new ArrayList<>();
        for (final Map t : (List<Map>) answer.get("transitions")) {
            final List<Range> ranges = new ArrayList<>();
            for (final List r : (List<List>) t.get("ranges"))
                ranges.add(new Range(dbl(r.get(0), 0), dbl(r.get(1), Double.POSITIVE_INFINITY)));
            choices.add(new ConcreteTransition(interpreter.interpretEdges((List) t.get("edges")), new RangeSet(ranges),
                    num(t.get("status"), ranges.isEmpty() ? 1 : 2), String.valueOf(t.getOrDefault("description", ""))));
        }
        final List<GanttRow> rows = new ArrayList<>();
        for (final Map row : (List<Map>) answer.getOrDefault("gantt", List.of())) {
            final List<GanttBar> bars = new ArrayList<>();
            for (final Map b : (List<Map>) row.get("bars"))
                bars.add(new GanttBar(num(b.get("value"), 0), new Limit(target.getTime() + dbl(b.get("from"), 0), false),
                        new Limit(target.getTime() + dbl(b.get("to"), Double.POSITIVE_INFINITY), false)));
            rows.add(new GanttRow(String.valueOf(row.get("name")), bars));
        }
        final double max = dbl(answer.get("maxDelay"), maxDelay);
        lastMaxDelay = max;
        return new ConcreteSuccessor(target, choices.toArray(new ConcreteTransition[0]), max, null, new GanttChart(rows));
    }

    /** Samples of the document's plotted expressions from the state over the duration; null when nothing is plotted. */
    public DataSet2D getConcreteHorizon(TalvitecSystem system, ConcreteState state, double horizon) {
        final List<String> expressions = new ArrayList<>();
        for (final Object h : system.getDocument().getHorizonList())
            for (final Series s : (Horizon) h)
                expressions.add(s.getExpression());
        if (expressions.isEmpty())
            return null;
        final Map<String, Object> answer;
        synchronized (requestLock) {
            load(system);
            answer = request("horizon", "state", state.getData(), "duration", horizon, "expressions", expressions);
        }
        final DataSet2D data = new DataSet2D("horizon", "time", "value");
        for (final Map s : (List<Map>) answer.get("series")) {
            final Data2D d = data.addData(String.valueOf(s.get("title")), "line");
            for (final List p : (List<List>) s.get("points"))
                d.addSample(new Point2D.Double(state.getTime() + dbl(p.get(0), 0), dbl(p.get(1), 0)));
        }
        return data.size() == 0 ? null : data;
    }

    /** A random enabled choice and delay within the last look-ahead; null when nothing is enabled. */
    public RandomTransition getRandomTransition(TalvitecSystem system, ConcreteState state,
            RandomTransitionQuery.RandomSemantics semantics) {
        final Map<String, Object> answer;
        synchronized (requestLock) {
            load(system);
            answer = request("random", "state", state.getData(), "semantics", semantics.name(), "maxDelay", lastMaxDelay);
        }
        if (answer.get("edges") == null)
            return null;
        return new RandomTransition(new TAModelInterpreter(system).interpretEdges((List) answer.get("edges")),
                dbl(answer.get("delay"), 0));
    }

    /** Checks the query on the system with the settings set last; a trace goes to feedback.setTrace. */
    public QueryResult query(TalvitecSystem system, Query query, QueryFeedback feedback) {
        final Map<String, Object> values = new LinkedHashMap<>();
        if (options != null)
            for (final Option o : options.getOptions()) {
                final String v = settings == null ? o.getDefaultValue() : settings.getValue(o.getName());
                if (v != null)
                    values.put(o.getName(), v);
            }
        final Map<String, Object> answer;
        synchronized (requestLock) {
            load(system);
            querying = true;
            progressFeedback = feedback;
            progressShown = false;
            try {
                answer = request("query", "formula", query.getFormula(), "options", values);
            } catch (CannotEvaluateException e) {
                final QueryResult result = new QueryResult();
                result.setException(e);
                return result;
            } finally {
                querying = false;
                progressFeedback = null;
            }
        }
        final String message = answer.get("message") == null ? "" : answer.get("message").toString();
        final char kind = String.valueOf(answer.get("result")).charAt(0);
        final QueryResult result = new QueryResult(kind == 'T' ? QueryValue.Status.Satisfied
                : kind == 'F' ? QueryValue.Status.NotSatisfied : QueryValue.Status.Unchecked);
        result.setMessage(message);
        if (answer.get("evalError") != null) {
            result.setException(evaluationError((Map) answer.get("evalError")));
            // An error at a place in the model is listed among the editor's problems.
            if (result.getException().errorPath.startsWith("/nta/"))
                result.errors.add(result.getException());
        } else if (kind == 'E')
            result.setException(new CannotEvaluateException(message));
        if (feedback != null) {
            final List trace = (List) answer.get("trace");
            feedback.setTrace(kind, message, trace == null ? null : new TAModelInterpreter(system).interpretSymbolicTrace(trace),
                    0, result);
        }
        return result;
    }

    // Makes the server session hold the system's model, building it again if needed.
    private void load(TalvitecSystem system) {
        if (system == null)
            throw new EngineException("No system");
        if (!system.getModelText().equals(loadedModel)) {
            final Map<String, Object> answer = build(system.getModelText());
            if (!Boolean.TRUE.equals(answer.get("ok")))
                throw new EngineException("The server cannot build the system");
        }
    }

    private Map<String, Object> build(String xml) {
        loadedModel = null;
        final Map<String, Object> answer = request("build", "model", xml);
        if (Boolean.TRUE.equals(answer.get("ok")))
            loadedModel = xml;
        return answer;
    }

    private static List refs(SystemEdgeSelect[] edges) {
        final List list = new ArrayList();
        if (edges != null)
            for (final SystemEdgeSelect e : edges)
                list.add(e.toJson());
        return list;
    }

    /** A problem of the server's answer, listed at path. */
    private static Problem problem(final Map p, final Object path) {
        return new Problem(String.valueOf(p.get("type")), String.valueOf(path), num(p.get("startLine"), -1),
                num(p.get("startColumn"), -1), num(p.get("endLine"), -1), num(p.get("endColumn"), -1),
                String.valueOf(p.get("message")));
    }

    private static int num(Object o, int otherwise) {
        return o instanceof Number ? ((Number) o).intValue() : otherwise;
    }

    private static double dbl(Object o, double otherwise) {
        return o instanceof Number ? ((Number) o).doubleValue() : otherwise;
    }

    private static CannotEvaluateException evaluationError(Map e) {
        final CannotEvaluateException x = new CannotEvaluateException(String.valueOf(e.get("message")));
        x.errorPath = e.get("path") == null ? "" : e.get("path").toString();
        x.errorContext = e.get("context") == null ? "" : e.get("context").toString();
        x.startLine = num(e.get("startLine"), 0);
        x.startColumn = num(e.get("startColumn"), 0);
        x.endLine = num(e.get("endLine"), x.startLine);
        x.endColumn = num(e.get("endColumn"), x.startColumn);
        return x;
    }

    // Hands the server's figures (states, CPU and elapsed ms, memory in KB) on to the running query's feedback.
    private void progress(Map p) {
        final long mem = (long) dbl(p.get("physicalMemory"), 0), swap = (long) dbl(p.get("swap"), 0);
        final long self = (long) dbl(p.get("memory"), 0);
        if (!progressShown) {
            progressShown = true;
            progressFeedback.setSystemInfo(mem, mem, swap);
            progressFeedback.setProgressAvail(true);
        }
        progressFeedback.setProgress(num(p.get("states"), 0), (long) dbl(p.get("reserved"), self), self, 0,
                mem - (long) dbl(p.get("freeMemory"), mem) - self, swap - (long) dbl(p.get("freeSwap"), swap), 0,
                (long) dbl(p.get("userCpu"), 0), (long) dbl(p.get("systemCpu"), 0), (long) dbl(p.get("time"), 0));
    }

    private void send(Map<String, Object> message) throws IOException {
        synchronized (sessionLock) {
            if (out == null)
                throw new IOException("Not connected");
            out.write(JsonMessageWriter.toJson(message));
            out.write('\n');
            out.flush();
        }
    }

    // Sends one request (kind plus name/value pairs) and waits for its answer, connecting first if needed.
    private Map<String, Object> request(String kind, Object... fields) {
        synchronized (requestLock) {
            final BufferedReader reader;
            synchronized (sessionLock) {
                reader = in;
            }
            if (reader == null)
                try {
                    connect();
                    return request(kind, fields);
                } catch (IOException e) {
                    throw new EngineException("Cannot connect to the engine: " + e.getMessage(), e);
                }
            final int id = ++nextId;
            final Map<String, Object> message = new LinkedHashMap<>();
            message.put("id", id);
            message.put("kind", kind);
            for (int i = 0; i + 1 < fields.length; i += 2)
                message.put((String) fields[i], fields[i + 1]);
            try {
                send(message);
                while (true) {
                    final String line = reader.readLine();
                    if (line == null)
                        throw new IOException("The engine closed the connection");
                    if (!line.trim().startsWith("{"))
                        continue;
                    final Map<String, Object> answer = (Map<String, Object>) JsonMessageParser.parse(line);
                    if (num(answer.get("id"), id) != id)
                        continue;
                    if (answer.get("progress") != null && progressFeedback != null)
                        progress((Map) answer.get("progress"));
                    if (answer.get("progress") != null && answer.get("result") == null)
                        continue;
                    if (answer.get("evalError") != null && !"query".equals(kind))
                        throw evaluationError((Map) answer.get("evalError"));
                    if (answer.get("error") != null)
                        throw new EngineException(answer.get("error").toString());
                    return answer;
                }
            } catch (IOException | IllegalArgumentException e) {
                disconnect();
                serverUnavailable(e.getMessage());
                throw new EngineException("Engine connection failed: " + e.getMessage(), e);
            }
        }
    }
}
