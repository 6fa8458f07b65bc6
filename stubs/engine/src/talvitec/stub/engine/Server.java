/*
 * A plain stand-in for a real model checker. It answers the TALVITEC window's engine requests
 * (see PROTOCOL.md next to it) by computing every answer from the model it is sent: it parses
 * the model XML, its declarations, labels and system line, simulates the network of timed
 * automata (whole time units for symbolic states and queries, real delays for concrete
 * simulation) and checks E<>, A[], E[] and A<> queries by explicit search. No answer is canned.
 *
 * Usage: server            one session on stdin/stdout (one JSON object per line each way)
 *        server --port N   listen on 127.0.0.1:N, one session per connection
 */
package talvitec.stub.engine;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import talvitec.stub.engine.Sem.Choice;
import talvitec.stub.engine.Sem.Combo;
import talvitec.stub.engine.Sem.Part;
import talvitec.stub.engine.Sem.Val;
import talvitec.stub.engine.Sem.Zone;
import talvitec.stub.engine.Sem.ZStep;

/** The server: line loop, request dispatch and the JSON encoding of states and transitions. */
public final class Server {
    static final String NAME = "TALVITEC stand-in engine 1.0";

    private final PrintStream out;
    private final AtomicBoolean cancel = new AtomicBoolean();
    private final Random random = new Random();
    private Model model;
    private Sem sem;

    private Server(OutputStream out) { this.out = new PrintStream(out, false, StandardCharsets.UTF_8); }

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("--port")) {
            try (ServerSocket ss = new ServerSocket(Integer.parseInt(args[1]), 5, InetAddress.getLoopbackAddress())) {
                System.err.println(NAME + " listening on 127.0.0.1:" + ss.getLocalPort());
                while (true) {
                    Socket s = ss.accept();
                    new Thread(() -> {
                        try (s) { new Server(s.getOutputStream()).serve(s.getInputStream()); } catch (Exception e) { e.printStackTrace(); }
                    }).start();
                }
            }
        }
        new Server(System.out).serve(System.in);
        System.exit(0);
    }

    /** Reads requests; all but cancel run in order on one worker so a running query can be cancelled. */
    private void serve(InputStream in) throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        ExecutorService worker = Executors.newSingleThreadExecutor(t -> { Thread th = new Thread(t, "engine"); th.setDaemon(true); return th; });
        String line;
        while ((line = r.readLine()) != null) {
            if (line.isBlank()) continue;
            Map<String, Object> req;
            try {
                @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) Json.parse(line);
                req = m;
            } catch (RuntimeException e) {
                send(Map.of("id", -1, "error", "Bad request: " + e.getMessage()));
                continue;
            }
            if ("cancel".equals(req.get("kind"))) { cancel.set(true); continue; }
            if ("query".equals(req.get("kind"))) cancel.set(false);
            worker.submit(() -> answer(req));
        }
        worker.shutdown();
        worker.awaitTermination(1, TimeUnit.HOURS);
    }

    private synchronized void send(Map<String, Object> msg) {
        out.print(Json.write(msg));
        out.print('\n');
        out.flush();
    }

    private void answer(Map<String, Object> req) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", req.get("id"));
        try {
            String kind = String.valueOf(req.get("kind"));
            if (!kind.equals("hello") && !kind.equals("build") && !kind.equals("strategies") && model == null)
                throw new IllegalStateException("No model has been built");
            switch (kind) {
                case "hello": a.put("server", NAME); a.put("options", options()); break;
                case "build": build((String) req.get("model"), a); break;
                case "initial": {
                    Zone z = sem.initialZone();
                    if (z == null) throw new IllegalStateException("The initial state violates the invariants");
                    a.put("state", zone(z));
                    break;
                }
                case "transitions": {
                    List<Object> ts = new ArrayList<>();
                    for (ZStep s : sem.successors(readZone(map(req.get("state")))))
                        ts.add(transition(s.combo, s.target == null ? null : zone(s.target)));
                    a.put("transitions", ts);
                    break;
                }
                case "concreteInitial": a.put("state", concrete(sem.initial())); break;
                case "concreteSuccessor": concreteSuccessor(req, a); break;
                case "random": random(req, a); break;
                case "horizon": horizon(req, a); break;
                case "strategies": a.put("strategies", List.of()); break;
                case "query": query(req, a); break;
                default: throw new IllegalArgumentException("Unknown request kind: " + kind);
            }
        } catch (Eval.EvalError e) {
            a.put("evalError", evalError(e, null));
        } catch (Throwable e) {
            a.put("error", e.getMessage() == null ? e.toString() : e.getMessage());
            if (!(e instanceof IllegalStateException || e instanceof IllegalArgumentException)) e.printStackTrace();
        }
        send(a);
    }

    // ---- options
    private static List<Object> options() {
        return List.of(
                choice("--search-order", "Search order", "0", "0", "Breadth first", "1", "Depth first", "2", "Random depth first"),
                choice("--diagnostic", "Diagnostic trace", "-1", "-1", "None", "0", "Some", "1", "Shortest", "2", "Fastest"));
    }

    private static Map<String, Object> choice(String name, String display, String def, String... vd) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("name", name); o.put("type", "choice"); o.put("display", display); o.put("default", def);
        List<Object> cs = new ArrayList<>();
        for (int i = 0; i < vd.length; i += 2) cs.add(Map.of("value", vd[i], "display", vd[i + 1]));
        o.put("choices", cs);
        return o;
    }

    // ---- build
    private void build(String xml, Map<String, Object> a) {
        List<Object> ps = new ArrayList<>();
        Model m;
        try {
            m = Model.load(xml == null ? "" : xml);
        } catch (Exception e) {
            ps.add(problem("ERROR", "", 1, 1, 1, 2, "Cannot read the model: " + e.getMessage()));
            a.put("problems", ps); a.put("ok", false);
            return;
        }
        for (Model.Problem p : m.problems)
            ps.add(problem(p.type.toUpperCase(), path(m, p.template, p.kind, p.index, p.label), p.line, p.col, p.endLine, p.endCol, p.message));
        a.put("problems", ps);
        boolean ok = !m.hasErrors();
        a.put("ok", ok);
        if (!ok) return;
        model = m;
        sem = new Sem(m);
        List<Object> procs = new ArrayList<>();
        for (Model.Proc p : m.procs) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("name", p.name); o.put("template", p.tpl.name);
            Map<String, Object> params = new LinkedHashMap<>();
            for (int i = 0; i < p.args.size(); i++) params.put(p.tpl.params.get(i).name, p.args.get(i));
            o.put("params", params);
            procs.add(o);
        }
        a.put("processes", procs);
        a.put("variables", m.varNames);
        List<String> clocks = new ArrayList<>(List.of("t(0)"));
        clocks.addAll(m.clockNames);
        a.put("clocks", clocks);
        a.put("methods", Map.of("symbolic", true, "stochastic", true));
    }

    private static Map<String, Object> problem(String type, String path, int l, int c, int l2, int c2, String msg) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("type", type); o.put("path", path); o.put("startLine", l); o.put("startColumn", c);
        o.put("endLine", l2); o.put("endColumn", c2); o.put("message", msg);
        return o;
    }

    /** The protocol path of a place in the model. */
    private static String path(Model m, String template, String kind, int index, String label) {
        if (template == null) return label.equals("query") ? "formula" : "/nta/" + label;
        String t = "/nta/template[" + template + "]";
        if (kind == null) return label.equals("init") ? t : t + "/" + label;
        if (kind.equals("transition")) return t + "/transition[" + index + "]" + (label.equals("source") ? "" : "/" + label);
        return t + "/location[" + xmlLocation(m, template, index) + "]/" + label;
    }

    /** Index among the <location> elements (branch points left out); -1 for a branch point. */
    private static int xmlLocation(Model m, String template, int index) {
        for (Model.Template t : m.templates) {
            if (!t.name.equals(template)) continue;
            if (!t.locs.get(index)[5].isEmpty()) return -1;
            int k = 0;
            for (int i = 0; i < index; i++) if (t.locs.get(i)[5].isEmpty()) k++;
            return k;
        }
        return index;
    }

    private Map<String, Object> evalError(Eval.EvalError e, String context) {
        Map<String, Object> o = new LinkedHashMap<>();
        Node at = e.at;
        Model.Place p = at == null ? null : (Model.Place) at.place;
        o.put("message", e.getMessage());
        o.put("path", p == null ? "" : path(model, p.template, p.kind, p.index, p.label));
        o.put("startLine", at == null ? 1 : at.line); o.put("startColumn", at == null ? 1 : at.col);
        o.put("endLine", at == null ? 1 : at.endLine); o.put("endColumn", at == null ? 1 : at.endCol);
        o.put("context", context != null ? context : at == null ? "" : Printer.print(at));
        return o;
    }

    // ---- states
    private int[] xmlLocs(int[] locs) {
        int[] r = new int[locs.length];
        for (Model.Proc p : model.procs) r[p.index] = xmlLocation(model, p.tpl.name, locs[p.index]);
        return r;
    }

    private int[] readLocs(Map<String, Object> s) {
        List<?> l = (List<?>) s.get("locs");
        if (l == null || l.size() != model.procs.size()) throw new IllegalArgumentException("The state does not fit the model");
        int[] r = new int[l.size()];
        for (Model.Proc p : model.procs) {
            int x = ((Number) l.get(p.index)).intValue(), k = -1;
            for (int i = 0; i < p.tpl.locs.size() && k < 0; i++) if (xmlLocation(model, p.tpl.name, i) == x) k = i;
            if (k < 0) throw new IllegalArgumentException("No location " + x + " in " + p.name);
            r[p.index] = k;
        }
        return r;
    }

    private long[] readVars(Map<String, Object> s) {
        List<?> l = (List<?>) s.get("vars");
        if (l == null || l.size() != model.varNames.size()) throw new IllegalArgumentException("The state does not fit the model");
        long[] r = new long[l.size()];
        for (int i = 0; i < r.length; i++) r[i] = ((Number) l.get(i)).longValue();
        return r;
    }

    private static double[] doubles(Object o) {
        List<?> l = (List<?>) o;
        double[] r = new double[l.size()];
        for (int i = 0; i < r.length; i++) r[i] = ((Number) l.get(i)).doubleValue();
        return r;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        if (!(o instanceof Map)) throw new IllegalArgumentException("Missing state");
        return (Map<String, Object>) o;
    }

    private Map<String, Object> zone(Zone z) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("locs", xmlLocs(z.locs));
        o.put("vars", z.vars);
        List<Object> pts = new ArrayList<>();
        for (double[] p : z.points) { long[] q = new long[p.length]; for (int i = 0; i < q.length; i++) q[i] = (long) p[i]; pts.add(q); }
        o.put("zone", pts);
        o.put("constraints", constraints(z));
        return o;
    }

    private Zone readZone(Map<String, Object> s) {
        List<double[]> pts = new ArrayList<>();
        for (Object p : (List<?>) s.get("zone")) {
            double[] d = doubles(p);
            if (d.length != model.clockNames.size()) throw new IllegalArgumentException("The state does not fit the model");
            pts.add(d);
        }
        if (pts.isEmpty()) throw new IllegalArgumentException("Empty zone");
        return new Zone(readLocs(s), readVars(s), pts);
    }

    /** Bounds of each clock and constant clock differences over the zone's points; cap means "and above". */
    private List<String> constraints(Zone z) {
        List<String> out = new ArrayList<>();
        int n = model.clockNames.size(), cap = sem.cap;
        for (int i = 0; i < n; i++) {
            long lo = Long.MAX_VALUE, hi = Long.MIN_VALUE;
            for (double[] p : z.points) { lo = Math.min(lo, (long) p[i]); hi = Math.max(hi, (long) p[i]); }
            String c = model.clockNames.get(i);
            if (hi >= cap) out.add(c + ">=" + lo);
            else if (lo == hi) out.add(c + "==" + lo);
            else { out.add(c + ">=" + lo); out.add(c + "<=" + hi); }
        }
        for (int i = 0; i < n; i++)
            for (int j = i + 1; j < n; j++) {
                Long diff = null;
                boolean same = true;
                for (double[] p : z.points) {
                    if (p[i] >= cap || p[j] >= cap) continue;
                    long d = (long) (p[i] - p[j]);
                    if (diff == null) diff = d; else if (diff != d) same = false;
                }
                if (diff != null && same) out.add(model.clockNames.get(i) + "-" + model.clockNames.get(j) + "==" + diff);
            }
        return out;
    }

    private Map<String, Object> concrete(Val v) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("locs", xmlLocs(v.locs));
        o.put("vars", v.vars);
        o.put("clocks", v.clocks);
        double big = Math.max(1000, sem.cap * 4.0);
        double[] inv = sem.maxDelay(v, big);
        o.put("invariant", inv[0] >= big ? null : Map.of("value", inv[0], "strict", inv[1] != 0));
        return o;
    }

    private Val readConcrete(Map<String, Object> s) {
        double[] c = doubles(s.get("clocks"));
        if (c.length != model.clockNames.size()) throw new IllegalArgumentException("The state does not fit the model");
        return new Val(readLocs(s), readVars(s), c);
    }

    private Map<String, Object> transition(Combo c, Object target) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("edges", edges(c));
        o.put("target", target);
        return o;
    }

    private List<Object> edges(Combo c) {
        List<Object> es = new ArrayList<>();
        for (Part p : c.parts) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("process", p.e.proc); e.put("template", model.procs.get(p.e.proc).tpl.name);
            e.put("edge", p.e.index); e.put("select", p.sel);
            es.add(e);
        }
        return es;
    }

    private List<long[]> readEdges(Object o) {
        List<long[]> out = new ArrayList<>();
        if (o == null) return out;
        for (Object x : (List<?>) o) {
            Map<String, Object> e = map(x);
            List<?> sel = e.get("select") == null ? List.of() : (List<?>) e.get("select");
            long[] r = new long[2 + sel.size()];
            r[0] = ((Number) e.get("process")).longValue(); r[1] = ((Number) e.get("edge")).longValue();
            for (int i = 0; i < sel.size(); i++) r[2 + i] = ((Number) sel.get(i)).longValue();
            out.add(r);
        }
        return out;
    }

    private static double num(Object o, double def) { return o instanceof Number ? ((Number) o).doubleValue() : def; }

    // ---- concrete simulation
    private void concreteSuccessor(Map<String, Object> req, Map<String, Object> a) {
        Val v = readConcrete(map(req.get("state")));
        double d = num(req.get("delay"), 0), max = num(req.get("maxDelay"), 100);
        if (d < 0) throw new IllegalArgumentException("Negative delay");
        if (d > 0 && sem.frozen(v)) throw new IllegalArgumentException("Time cannot pass in a committed or urgent location");
        Val w = v.delayed(d, 0);
        if (!sem.invariants(w)) throw new IllegalArgumentException("The invariants do not allow a delay of " + d);
        List<long[]> refs = readEdges(req.get("edges"));
        if (!refs.isEmpty()) {
            Combo c = sem.find(sem.enabled(w), refs);
            if (c == null) throw new IllegalArgumentException("The transition is not enabled after a delay of " + d);
            w = sem.fire(w, c);
            if (w == null) throw new IllegalArgumentException("The target invariant does not hold");
        }
        a.put("state", concrete(w));
        double lim = sem.maxDelay(w, max)[0];
        a.put("maxDelay", lim);
        List<Object> ts = new ArrayList<>();
        for (Choice c : sem.choices(w, max)) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("edges", edges(c.combo));
            o.put("ranges", c.ranges);
            o.put("status", c.ranges.isEmpty() ? 1 : 2);
            o.put("description", describe(c.combo));
            ts.add(o);
        }
        a.put("transitions", ts);
        List<Object> rows = new ArrayList<>();
        for (Parser.GanttRow g : model.gantt) {
            List<Object> bars = new ArrayList<>();
            for (double[] b : sem.bars(w, lim, g.entries)) bars.add(Map.of("value", (long) b[0], "from", b[1], "to", b[2]));
            rows.add(Map.of("name", g.name, "bars", bars));
        }
        a.put("gantt", rows);
    }

    private String describe(Combo c) {
        StringBuilder sb = new StringBuilder();
        for (Part p : c.parts) {
            if (sb.length() > 0) sb.append(" | ");
            Model.Proc pr = model.procs.get(p.e.proc);
            sb.append(pr.name).append(": ").append(pr.locs.get(p.e.src).name).append(" -> ").append(pr.locs.get(p.e.dst).name);
            if (!p.e.text.isEmpty()) sb.append(" {").append(p.e.text).append('}');
            if (p.sel.length > 0) sb.append(' ').append(java.util.Arrays.toString(p.sel));
        }
        return sb.toString();
    }

    private void random(Map<String, Object> req, Map<String, Object> a) {
        Val v = readConcrete(map(req.get("state")));
        double max = num(req.get("maxDelay"), 100);
        List<Choice> en = new ArrayList<>();
        for (Choice c : sem.choices(v, max)) if (!c.ranges.isEmpty()) en.add(c);
        if (en.isEmpty()) { a.put("edges", null); a.put("delay", 0.0); return; }
        Choice c = en.get(random.nextInt(en.size()));
        double total = 0;
        for (double[] r : c.ranges) total += r[1] - r[0];
        double d = c.ranges.get(random.nextInt(c.ranges.size()))[0];
        if (total > 0) {
            double x = random.nextDouble() * total;
            for (double[] r : c.ranges) { if (x <= r[1] - r[0]) { d = r[0] + x; break; } x -= r[1] - r[0]; }
        }
        a.put("edges", edges(c.combo));
        a.put("delay", d);
    }

    private void horizon(Map<String, Object> req, Map<String, Object> a) {
        Val v = readConcrete(map(req.get("state")));
        double dur = num(req.get("duration"), 0);
        List<Object> series = new ArrayList<>();
        Object exprs = req.get("expressions");
        if (exprs != null) {
            for (Object e : (List<?>) exprs) {
                Node n;
                try { n = model.bindQuery(String.valueOf(e)); } catch (Lexer.ParseError x) { throw new IllegalArgumentException(x.getMessage() + ": " + e); }
                List<Object> pts = new ArrayList<>();
                int steps = 50;
                for (int i = 0; i <= steps; i++) {
                    double t = dur * i / steps;
                    Val w = v.delayed(t, 0);
                    pts.add(new double[]{t, Eval.eval(n, w.ctx(model))});
                    if (dur == 0) break;
                }
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("title", String.valueOf(e)); s.put("points", pts);
                series.add(s);
            }
        }
        a.put("series", series);
    }

    // ---- verification
    private void query(Map<String, Object> req, Map<String, Object> a) {
        String f = String.valueOf(req.get("formula"));
        Map<String, Object> opts = req.get("options") instanceof Map ? map(req.get("options")) : Map.of();
        int order = (int) num(parseNum(opts.get("--search-order")), 0);
        int diag = (int) num(parseNum(opts.get("--diagnostic")), -1);
        ThreadMXBean t = ManagementFactory.getThreadMXBean();
        // user and total CPU ns and wall ms at the start, states stored, wall ms of the last progress line
        long[] run = {t.getCurrentThreadUserTime(), t.getCurrentThreadCpuTime(), System.currentTimeMillis(), 0, 0};
        try {
            Checker.Result r = new Checker(sem, order, cancel, n -> {
                run[3] = n;
                if (System.currentTimeMillis() - run[4] >= 500) {
                    run[4] = System.currentTimeMillis();
                    send(Map.of("id", req.get("id"), "progress", usage(run)));
                }
            }).check(f, diag >= 0, diag >= 1);
            a.put("result", String.valueOf(r.result));
            a.put("message", r.message);
            if (r.trace != null) {
                List<Object> tr = new ArrayList<>();
                for (ZStep s : r.trace)
                    tr.add(s.combo == null ? transitionNull(zone(s.target)) : transition(s.combo, zone(s.target)));
                a.put("trace", tr);
            } else a.put("trace", null);
        } catch (Lexer.ParseError e) {
            formulaError(a, e.getMessage(), e.line, e.col, e.endLine, e.endCol, f);
        } catch (Eval.EvalError e) {
            a.put("result", "E");
            a.put("message", e.getMessage());
            a.put("evalError", evalError(e, null));
        } catch (IllegalStateException e) {
            a.put("result", "N");
            a.put("message", e.getMessage());
        }
        a.put("progress", usage(run));
    }

    /** What this query has taken so far: states stored, CPU and elapsed ms, this server's and the machine's memory in KB. */
    private static Map<String, Object> usage(long[] run) {
        ThreadMXBean t = ManagementFactory.getThreadMXBean();
        com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        Runtime rt = Runtime.getRuntime();
        long user = t.getCurrentThreadUserTime() - run[0], cpu = t.getCurrentThreadCpuTime() - run[1];
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("states", run[3]);
        o.put("userCpu", user / 1_000_000);
        o.put("systemCpu", Math.max(0, cpu - user) / 1_000_000);
        o.put("time", System.currentTimeMillis() - run[2]);
        o.put("memory", (rt.totalMemory() - rt.freeMemory()) >> 10);
        o.put("reserved", rt.totalMemory() >> 10);
        o.put("physicalMemory", os.getTotalMemorySize() >> 10);
        o.put("freeMemory", os.getFreeMemorySize() >> 10);
        o.put("swap", os.getTotalSwapSpaceSize() >> 10);
        o.put("freeSwap", os.getFreeSwapSpaceSize() >> 10);
        return o;
    }

    private static Object parseNum(Object o) {
        if (o instanceof String) try { return Double.parseDouble((String) o); } catch (NumberFormatException e) { return null; }
        return o;
    }

    private static Map<String, Object> transitionNull(Object target) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("edges", null);
        o.put("target", target);
        return o;
    }

    private static void formulaError(Map<String, Object> a, String msg, int l, int c, int l2, int c2, String f) {
        a.put("result", "E");
        a.put("message", msg);
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("message", msg); e.put("path", "formula");
        e.put("startLine", l); e.put("startColumn", c); e.put("endLine", l2); e.put("endColumn", c2);
        e.put("context", f);
        a.put("evalError", e);
    }
}
