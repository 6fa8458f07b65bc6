// Part of the stand-in engine server of stubs/engine (a plain stand-in for a model checker; see Server.java).
package talvitec.stub.engine;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import talvitec.stub.engine.Lexer.ParseError;
import talvitec.stub.engine.Parser.GanttRow;
import talvitec.stub.engine.Parser.Hook;
import talvitec.stub.engine.Parser.Inst;
import talvitec.stub.engine.Parser.SystemLine;
import talvitec.stub.engine.Parser.Var;

/** Reads the model XML and builds the instantiated system: processes, variables, clocks, channels. */
final class Model {
    /** A problem found while building, with the place of the text it refers to. */
    static final class Problem {
        final String type, message, template, kind, label; // kind: location, transition or null; label: the label kind
        final int index, line, col, endLine, endCol;
        Problem(String type, String message, Place at, int line, int col, int endLine, int endCol) {
            this.type = type; this.message = message; this.template = at.template; this.kind = at.kind;
            this.label = at.label; this.index = at.index;
            this.line = line; this.col = col; this.endLine = endLine; this.endCol = endCol;
        }
    }
    /** Where a text comes from: template (null = global/system), element kind and index, label kind. */
    static final class Place {
        final String template, kind, label; final int index;
        Place(String template, String kind, int index, String label) {
            this.template = template; this.kind = kind; this.index = index; this.label = label;
        }
    }

    /** A template as read from the XML. */
    static final class Template {
        String name, parameter = "", declaration = "";
        final List<String[]> locs = new ArrayList<>();   // id, name, invariant, committed?, urgent?, branch?
        final List<String[]> edges = new ArrayList<>();  // source id, target id, select, guard, sync, update
        String init;
        List<Var> params = new ArrayList<>();
    }

    /** Symbol table entry. */
    static final class Sym {
        int kind;
        int slot;
        int lo = -32768, hi = 32767;
        long value;
        String name;
    }
    static final class Scope {
        final Map<String, Sym> map = new HashMap<>(); final Scope parent;
        Scope(Scope parent) { this.parent = parent; }
        Sym get(String n) { for (Scope s = this; s != null; s = s.parent) { Sym y = s.map.get(n); if (y != null) return y; } return null; }
    }

    /** A location of a process. */
    static final class Loc {
        String name; Node inv; boolean committed, urgent;
    }
    /** An edge of a process, with its labels bound to the process. */
    static final class Edge {
        int proc, index, src, dst; List<Node> selects = new ArrayList<>(); Node guard; Node chan; boolean send;
        List<Node> update = new ArrayList<>();
        String text; // a description for display
    }
    static final class Proc {
        String name; Template tpl; int index; List<Loc> locs = new ArrayList<>(); List<Edge> edges = new ArrayList<>(); int init;
        Scope scope; List<String> args = new ArrayList<>();
    }

    // ---- the built system
    final List<Template> templates = new ArrayList<>();
    final List<Proc> procs = new ArrayList<>();
    final List<String> varNames = new ArrayList<>(), clockNames = new ArrayList<>(), chanNames = new ArrayList<>();
    final List<Integer> varLo = new ArrayList<>(), varHi = new ArrayList<>();
    final List<Long> init = new ArrayList<>();
    final List<Node> afterUpdate = new ArrayList<>();
    final List<Problem> problems = new ArrayList<>();
    final List<String[]> queries = new ArrayList<>(); // formula, comment
    final List<GanttRow> gantt = new ArrayList<>(); // rows of the system's gantt section, entries bound after instantiation
    String globalDecl = "", systemDecl = "";
    int maxConst = 0;
    final Scope global = new Scope(null);
    private Place place;
    private int frame; // next select slot while binding
    private Proc binding;

    boolean hasErrors() { for (Problem p : problems) if (p.type.equals("error")) return true; return false; }

    // ---- XML
    static Model load(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", false);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        javax.xml.parsers.DocumentBuilder db = f.newDocumentBuilder();
        db.setErrorHandler(null);
        Element root = db.parse(new InputSource(new StringReader(xml))).getDocumentElement();
        Model m = new Model();
        for (Element e : children(root, null)) {
            switch (e.getTagName()) {
                case "declaration": m.globalDecl = e.getTextContent(); break;
                case "system": m.systemDecl = e.getTextContent(); break;
                case "template": m.templates.add(template(e)); break;
                case "queries":
                    for (Element q : children(e, "query"))
                        m.queries.add(new String[]{text(q, "formula"), text(q, "comment")});
                    break;
                default:
            }
        }
        m.build();
        return m;
    }

    private static List<Element> children(Element e, String tag) {
        List<Element> out = new ArrayList<>();
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) out.add((Element) n);
        return out;
    }

    private static String text(Element e, String tag) {
        List<Element> c = children(e, tag);
        return c.isEmpty() ? "" : c.get(0).getTextContent();
    }

    private static String label(Element e, String... kinds) {
        for (Element l : children(e, "label"))
            for (String k : kinds) if (k.equals(l.getAttribute("kind"))) return l.getTextContent();
        return "";
    }

    private static Template template(Element e) {
        Template t = new Template();
        t.name = text(e, "name").trim();
        t.parameter = text(e, "parameter");
        t.declaration = text(e, "declaration");
        for (Element c : children(e, null)) {
            String tag = c.getTagName();
            if (tag.equals("location") || tag.equals("branchpoint")) {
                boolean b = tag.equals("branchpoint");
                t.locs.add(new String[]{c.getAttribute("id"), text(c, "name").trim(), label(c, "invariant"),
                        (b || !children(c, "committed").isEmpty()) ? "1" : "", children(c, "urgent").isEmpty() ? "" : "1", b ? "1" : ""});
            } else if (tag.equals("init")) t.init = c.getAttribute("ref");
            else if (tag.equals("transition")) {
                String s = children(c, "source").isEmpty() ? "" : children(c, "source").get(0).getAttribute("ref");
                String d = children(c, "target").isEmpty() ? "" : children(c, "target").get(0).getAttribute("ref");
                t.edges.add(new String[]{s, d, label(c, "select"), label(c, "guard"), label(c, "synchronisation", "sync"),
                        label(c, "assignment", "update")});
            }
        }
        return t;
    }

    // ---- problems
    void error(String msg, int line, int col, int endLine, int endCol) {
        problems.add(new Problem("error", msg, place, line, col, endLine, endCol));
    }
    void error(String msg, Node at) { error(msg, at.line, at.col, at.endLine, at.endCol); }
    private void error(ParseError e) { error(e.getMessage(), e.line, e.col, e.endLine, e.endCol); }

    private Parser parser(String text) throws ParseError { return new Parser(text); }

    // ---- building
    private void build() {
        place = new Place(null, null, -1, "declaration");
        List<Object> gdecl = null;
        try { gdecl = parser(globalDecl).declarations(false); } catch (ParseError e) { error(e); }
        if (gdecl != null) declare(gdecl, global, null);
        for (Template t : templates) {
            place = new Place(t.name, null, -1, "parameter");
            try { Parser p = parser(t.parameter); t.params = p.params(); p.expectEnd(); } catch (ParseError e) { error(e); }
        }
        place = new Place(null, null, -1, "system");
        List<Object> sdecl = null;
        try { sdecl = parser(systemDecl).declarations(true); } catch (ParseError e) { error(e); }
        if (sdecl == null) return;
        Map<String, Inst> insts = new LinkedHashMap<>();
        List<Object> plain = new ArrayList<>();
        SystemLine line = null;
        for (Object o : sdecl) {
            if (o instanceof Inst) insts.put(((Inst) o).name, (Inst) o);
            else if (o instanceof SystemLine) line = (SystemLine) o;
            else if (o instanceof GanttRow) gantt.add((GanttRow) o);
            else plain.add(o);
        }
        declare(plain, global, null);
        if (line == null) { error("No system line (system P1, P2;)", 1, 1, 1, 2); return; }
        for (int i = 0; i < line.names.size(); i++) {
            String n = line.names.get(i);
            Inst in = insts.get(n);
            Template t = findTemplate(in == null ? n : in.template);
            if (t == null) { error("Unknown identifier: " + (in == null ? n : in.template), in == null ? line.pos.get(i) : in.pos); continue; }
            if (in != null) instantiate(t, n, in.args, in.pos);
            else instantiate(t, n, List.of(), line.pos.get(i));
        }
        place = new Place(null, null, -1, "system");
        binding = null;
        for (GanttRow g : gantt)
            for (Node[] e : g.entries) {
                e[0] = bind(e[0], global);
                e[1] = bind(e[1], global);
            }
        if (procs.isEmpty() && !hasErrors()) error("The system has no processes", 1, 1, 1, 2);
    }

    private Template findTemplate(String n) {
        for (Template t : templates) if (t.name.equals(n)) return t;
        return null;
    }

    private int[] rangeOf(Parser.Type ty, Scope s) {
        if (ty.base.equals("bool")) return new int[]{0, 1};
        return ty.lo == null ? null : new int[]{(int) constant(ty.lo, s), (int) constant(ty.hi, s)};
    }

    private void instantiate(Template t, String name, List<Node> args, Node pos) {
        Proc p = new Proc();
        p.name = name; p.tpl = t; p.index = procs.size();
        p.scope = new Scope(global);
        binding = p;
        place = new Place(null, null, -1, "system");
        if (args.size() != t.params.size()) {
            error("Template " + t.name + " takes " + t.params.size() + " arguments, " + args.size() + " given", pos);
            return;
        }
        for (int i = 0; i < args.size(); i++) {
            Var v = t.params.get(i);
            p.args.add(Printer.print(args.get(i)));
            Sym s = new Sym();
            s.kind = Node.CONST;
            s.name = v.name;
            s.value = constant(args.get(i), global);
            int[] r = rangeOf(v.type, global);
            if (r != null && (s.value < r[0] || s.value > r[1]))
                error("Argument " + s.value + " is outside the range of " + v.name, args.get(i));
            p.scope.map.put(v.name, s);
        }
        place = new Place(t.name, null, -1, "declaration");
        try { declare(parser(t.declaration).declarations(false), p.scope, p.name + "."); } catch (ParseError e) { error(e); }
        Map<String, Integer> ids = new HashMap<>();
        for (int i = 0; i < t.locs.size(); i++) {
            String[] l = t.locs.get(i);
            Loc loc = new Loc();
            loc.name = l[1].isEmpty() ? "_id" + i : l[1];
            loc.committed = !l[3].isEmpty(); loc.urgent = !l[4].isEmpty();
            ids.put(l[0], i);
            place = new Place(t.name, "location", i, "invariant");
            loc.inv = boolLabel(l[2], p.scope);
            if (!l[1].isEmpty() && p.scope.get(l[1]) == null) {
                Sym s = new Sym(); s.kind = Node.LOC; s.slot = i; s.name = l[1];
                p.scope.map.put(l[1], s);
            }
            p.locs.add(loc);
        }
        place = new Place(t.name, null, -1, "init");
        Integer in = ids.get(t.init);
        if (in == null) { if (t.locs.isEmpty()) { error("Template " + t.name + " has no locations", pos); return; } in = 0; }
        p.init = in;
        for (int i = 0; i < t.edges.size(); i++) edge(p, i, t.edges.get(i), ids);
        procs.add(p);
    }

    private void edge(Proc p, int i, String[] e, Map<String, Integer> ids) {
        Template t = p.tpl;
        Edge ed = new Edge();
        ed.proc = p.index; ed.index = i;
        Integer s = ids.get(e[0]), d = ids.get(e[1]);
        place = new Place(t.name, "transition", i, "source");
        if (s == null || d == null) { error("Edge " + i + " of " + t.name + " has no source or target", 1, 1, 1, 2); return; }
        ed.src = s; ed.dst = d;
        Scope sc = new Scope(p.scope);
        frame = 0;
        StringBuilder text = new StringBuilder();
        try {
            place = new Place(t.name, "transition", i, "select");
            for (Node sel : parser(e[2]).selects()) {
                int[] r = rangeNode(sel, p.scope);
                Sym y = new Sym(); y.kind = Node.FRM; y.slot = frame++; y.lo = r[0]; y.hi = r[1]; y.name = sel.op;
                sc.map.put(sel.op, y);
                Node b = new Node(Node.FRM, sel.op).at(sel); b.slot = y.slot; b.lo = r[0]; b.hi = r[1];
                ed.selects.add(b);
            }
        } catch (ParseError x) { error(x); }
        place = new Place(t.name, "transition", i, "guard");
        ed.guard = boolLabel(e[3], sc);
        if (!e[3].isBlank()) text.append(e[3].trim());
        place = new Place(t.name, "transition", i, "synchronisation");
        if (!e[4].isBlank()) {
            try {
                Node sy = parser(e[4]).sync();
                ed.chan = bind(sy.a, sc);
                ed.send = sy.op.equals("!");
                if (ed.chan.kind != Node.CHN && !isBad(ed.chan)) error("Not a channel: " + Printer.print(sy.a), sy.a);
            } catch (ParseError x) { error(x); }
            text.append(text.length() > 0 ? ", " : "").append(e[4].trim());
        }
        place = new Place(t.name, "transition", i, "assignment");
        try { for (Node u : parser(e[5]).exprList()) ed.update.add(bind(u, sc)); } catch (ParseError x) { error(x); }
        if (!e[5].isBlank()) text.append(text.length() > 0 ? ", " : "").append(e[5].trim());
        ed.text = text.toString();
        p.edges.add(ed);
    }

    private Node boolLabel(String text, Scope sc) {
        if (text == null || text.isBlank()) return null;
        try {
            Parser ps = parser(text);
            Node n = ps.expr();
            ps.expectEnd();
            Node b = bind(n, sc);
            noteConstants(b);
            return b;
        } catch (ParseError e) { error(e); return null; }
    }

    private int[] rangeNode(Node r, Scope s) {
        return new int[]{(int) constant(r.a, s), (int) constant(r.b, s)};
    }

    /** Largest constant compared with a clock in a bound expression (the clock cap for the symbolic semantics). */
    void noteConstants(Node n) {
        if (n == null) return;
        if (n.kind == Node.BIN && n.op.matches("<|<=|>|>=|==|!=") && (n.a.clock || n.b.clock)) {
            for (Node side : new Node[]{n.a, n.b}) {
                Node other = side == n.a ? n.b : n.a;
                if (side.clock && !other.clock) maxConst = (int) Math.max(maxConst, Math.min(100000, Math.abs(upper(other))));
                if (side.clock && side.kind == Node.BIN && side.op.equals("-") && !side.b.clock)
                    maxConst = (int) Math.max(maxConst, Math.min(100000, Math.abs(upper(side.b)) + Math.abs(upper(other))));
            }
        }
        noteConstants(n.a);
        noteConstants(n.b);
        noteConstants(n.c);
    }

    /** A rough upper bound of an integer expression: variables count with their range or initial value. */
    private long upper(Node n) {
        switch (n.kind) {
            case Node.NUM: case Node.CONST: return n.value;
            case Node.FRM: return Math.max(Math.abs((long) n.lo), Math.abs((long) n.hi));
            case Node.VAR: return n.hi < 32767 ? Math.max(Math.abs((long) n.lo), n.hi) : Math.abs(init.get(n.slot));
            case Node.BIN:
                switch (n.op) {
                    case "+": return upper(n.a) + upper(n.b);
                    case "-": return upper(n.a) + Math.abs(upper(n.b));
                    case "*": return upper(n.a) * upper(n.b);
                    default: return Math.max(upper(n.a), upper(n.b));
                }
            case Node.UN: return Math.abs(upper(n.a));
            case Node.COND: return Math.max(upper(n.b), upper(n.c));
            default: return n.a != null ? upper(n.a) : 0;
        }
    }

    Eval.Ctx initCtx() {
        long[] v = new long[init.size()];
        for (int i = 0; i < v.length; i++) v[i] = init.get(i);
        return new Eval.Ctx(this, v, new double[clockNames.size()], new int[procs.size()], new long[16]);
    }

    long constant(Node n, Scope s) {
        Node b = n.kind >= Node.VAR ? n : bind(n, s);
        try { return (long) Eval.eval(b, initCtx()); } catch (Eval.EvalError e) { error(e.getMessage(), n); return 0; }
    }

    // ---- declarations
    private void declare(List<Object> decls, Scope s, String prefix) {
        for (Object o : decls) {
            if (o instanceof Hook) {
                afterUpdate.add(bind(((Hook) o).body, s));
            } else if (o instanceof Var) {
                declareVar((Var) o, s, prefix);
            }
        }
    }

    private void declareVar(Var v, Scope s, String prefix) {
        if (s.map.containsKey(v.name)) { error("Duplicate definition of " + v.name, v.pos); return; }
        Sym y = new Sym();
        y.name = v.name;
        String base = v.type.base, full = (prefix == null ? "" : prefix) + v.name;
        long val = v.init == null ? 0 : constant(v.init, s);
        if (base.equals("clock")) {
            y.kind = Node.CLK;
            y.slot = clockNames.size();
            clockNames.add(full);
        } else if (base.equals("chan")) {
            y.kind = Node.CHN;
            y.slot = chanNames.size();
            chanNames.add(full);
        } else if (v.type.isConst) {
            y.kind = Node.CONST;
            y.value = val;
        } else {
            int[] r = rangeOf(v.type, s);
            if (r == null) r = new int[]{-32768, 32767};
            y.kind = Node.VAR;
            y.slot = varNames.size();
            y.lo = r[0];
            y.hi = r[1];
            if (v.init != null && (val < r[0] || val > r[1])) error("Initial value " + val + " is out of range", v.pos);
            varNames.add(full);
            varLo.add(r[0]);
            varHi.add(r[1]);
            init.add(v.init == null ? Math.max(0, r[0]) : val);
        }
        s.map.put(v.name, y);
    }

    // ---- binding: names to slots
    Node bind(Node n, Scope s) {
        Node r = bind0(n, s);
        if (r != null && r.place == null) r.place = place;
        return r;
    }

    private Node bind0(Node n, Scope s) {
        if (n == null) return null;
        Node r;
        switch (n.kind) {
            case Node.NUM: case Node.DEADLOCK: return n;
            case Node.ID: return ref(n, s);
            case Node.DOT: return dot(n, s);
            default:
        }
        r = new Node(n.kind, n.op).at(n);
        r.value = n.value;
        r.a = bind(n.a, s);
        r.b = bind(n.b, s);
        r.c = bind(n.c, s);
        if (n.list != null) {
            r.list = new ArrayList<>();
            for (Node x : n.list) r.list.add(bind(x, s));
        }
        r.clock = (r.a != null && r.a.clock) || (r.b != null && r.b.clock) || (r.c != null && r.c.clock);
        if (n.kind == Node.ASG || n.kind == Node.PRE || n.kind == Node.POST) lvalue(r.a, n.a);
        return r;
    }

    /** The value put in place of a name that could not be bound (no follow-up errors are reported for it). */
    private static Node bad(Node at) { Node n = Node.num(0).at(at); n.op = "!err"; return n; }
    private static boolean isBad(Node n) { return "!err".equals(n.op) && n.kind == Node.NUM; }

    private void lvalue(Node b, Node src) {
        if (isBad(b)) return;
        if (b.kind != Node.VAR && b.kind != Node.CLK && b.kind != Node.FRM)
            error("Not assignable: " + Printer.print(src), src);
    }

    private Node ref(Node n, Scope s) {
        Sym y = s.get(n.op);
        if (y == null) { error("Unknown identifier: " + n.op, n); return bad(n); }
        return symNode(y, n);
    }

    private Node symNode(Sym y, Node at) {
        Node r = new Node(y.kind, y.name).at(at);
        r.slot = y.slot;
        r.lo = y.lo;
        r.hi = y.hi;
        r.value = y.value;
        switch (y.kind) {
            case Node.CONST: case Node.VAR: case Node.FRM: case Node.CHN: return r;
            case Node.CLK: r.clock = true; return r;
            case Node.LOC: r.slot = binding == null ? 0 : binding.index; r.ref = y.slot; r.op = y.name; return r;
            default: error("Not a value: " + y.name, at); return bad(at);
        }
    }

    /** P.loc or P.var (queries). */
    private Node dot(Node n, Scope s) {
        String pname = n.a.kind == Node.ID ? n.a.op : null;
        if (pname != null) {
            for (Proc p : procs) {
                if (!p.name.equals(pname)) continue;
                for (int i = 0; i < p.locs.size(); i++)
                    if (p.locs.get(i).name.equals(n.op)) {
                        Node r = new Node(Node.LOC, p.name + "." + n.op).at(n); r.slot = p.index; r.ref = i; return r;
                    }
                Sym y = p.scope.map.get(n.op);
                if (y != null) { Node r = symNode(y, n); r.op = p.name + "." + n.op; return r; }
                error("Unknown identifier: " + n.op, n);
                return bad(n);
            }
        }
        error("Unknown identifier: " + Printer.print(n.a), n.a);
        return bad(n);
    }

    /** Parses and binds a query property in the global scope (process names give P.x); name errors are thrown. */
    Node bindQuery(String text) throws ParseError {
        Parser ps = parser(text);
        Node n = ps.expr();
        ps.expectEnd();
        place = new Place(null, null, -1, "query");
        binding = null;
        int before = problems.size();
        Node b = bind(n, global);
        if (problems.size() > before) {
            Problem p = problems.get(before);
            problems.subList(before, problems.size()).clear();
            throw new ParseError(p.message, p.line, p.col, p.endLine, p.endCol);
        }
        return b;
    }
}
