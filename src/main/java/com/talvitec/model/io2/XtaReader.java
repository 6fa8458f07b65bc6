/*
 * Turns a textual model into a Document: comments are blanked so offsets in code still point into
 * text, split cuts code into statements, and each whole process statement goes to readProcess,
 * which builds one Template. Problems go to the list passed to read, which must run before problem
 * can record any. Declarations are copied from text, so their comments are kept.
 */
package com.talvitec.model.io2;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.PrototypeDocument;
import com.talvitec.model.core2.Template;

/**
 * Reads the textual form (".xta", ".ta") statement by statement, whatever its spaces, line breaks
 * and comments: text before the last process block is the global declaration, text after it the
 * system declaration. Labels stay text. Locations are laid out on a circle; generated names
 * (_idN, _bpN) give unnamed locations and branch points. What cannot be read becomes a Problem.
 */
public class XtaReader {
    private static final Pattern COMMENT = Pattern.compile("(?s)//[^\n]*|/\\*.*?\\*/");
    private static final Pattern PROCESS_START = Pattern.compile("\\s*process\\b");
    private static final Pattern PROCESS = Pattern.compile("(?s)\\s*process\\s+(\\w+)\\s*\\((.*?)\\)\\s*\\{(.*)\\}");
    private static final Pattern PART = Pattern.compile("(?s)\\s*(state|commit|urgent|init|trans)\\s(.*?);?");
    private static final Pattern NODE = Pattern.compile("(?s)\\s*(\\w+)\\s*(?:\\{(.*)\\})?\\s*,?");
    private static final Pattern EDGE = Pattern.compile("(?s)\\s*(\\w+)\\s*->\\s*(\\w+)\\s*\\{(.*)\\}\\s*,?");
    private static final Pattern LABEL = Pattern.compile("(?s)\\s*(select|guard|sync|assign)\\s(.*?);?");
    private static final List<String> LABELS = List.of("select", "guard", "sync", "assign");
    private static final String[] EDGE_LABELS = {"select", "guard", "synchronisation", "assignment"};
    private final String text, code;
    private List problems;

    public XtaReader(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
        }
        // Comments become blanks, so an offset in code is the same place in text.
        code = COMMENT.matcher(text).replaceAll(c -> c.group().replaceAll("\\S", " "));
    }

    /** Whether the file holds XML instead (Save As writes XML to any name but ".xta"). */
    public boolean isXml() {
        return text.stripLeading().startsWith("<");
    }

    public Document read(PrototypeDocument prototype, List problems) {
        this.problems = problems;
        Document doc = new Document(prototype);
        String declaration = "", rest = "";
        // Example: "int x; process P() { state A; } system P;" gives three parts; "int x;" becomes
        // the global declaration and "system P;" the system declaration.
        for (int[] r : split(0, code.length(), ';')) {
            Matcher m = PROCESS.matcher(code).region(r[0], r[1]);
            if (m.matches()) {
                // Text between two processes joins the global declaration only once a later
                // process is found, so rest ends up holding what follows the last process.
                declaration += rest;
                rest = "";
                readProcess(doc, m);
            } else if (PROCESS_START.matcher(code).region(r[0], r[1]).lookingAt())
                problem("/nta", r);
            else
                rest += text.substring(r[0], r[1]);
        }
        doc.setProperty("declaration", declaration.strip());
        doc.setProperty("system", rest.strip());
        return doc;
    }

    private void readProcess(Document doc, Matcher m) {
        Template t = doc.createTemplate();
        String path = "/nta/template[" + m.group(1) + "]";
        t.setProperty("name", m.group(1));
        t.setProperty("parameter", m.group(2).strip());
        Map<String, Node> nodes = new LinkedHashMap<>();
        List<Edge> edges = new ArrayList<>();
        // Without local declarations declarationEnd stays at the body start and the template
        // declaration is empty.
        int declarationEnd = m.start(3);
        boolean local = true;
        for (int[] r : split(m.start(3), m.end(3), ';')) {
            Matcher p = PART.matcher(code).region(r[0], r[1]);
            // After the first state part local stays false; parts before it count as declaration
            // even when they do not match PART.
            local &= !(p.matches() && p.group(1).equals("state"));
            if (local)
                declarationEnd = r[1];
            else if (!p.matches())
                problem(path, r);
            else
                for (int[] item : split(p.start(2), p.end(2), ',')) {
                    String kind = p.group(1);
                    Matcher e = (kind.equals("trans") ? EDGE : NODE).matcher(code).region(item[0], item[1]);
                    Node n = e.matches() ? nodes.get(e.group(1)) : null;
                    // Rejected: an unparsable item, a state name already used, another kind naming
                    // an unknown node, an edge to an unknown target, and braces after commit,
                    // urgent or init.
                    if (!e.matches() || kind.equals("state") == (n != null) || kind.equals("trans") && nodes.get(e.group(2)) == null
                            || !kind.matches("state|trans") && e.group(2) != null)
                        problem(path, item);
                    else if (kind.equals("state")) {
                        // Names of the form _bpN or _idN only key the nodes map and never become a
                        // name property.
                        n = e.group(1).matches("_bp\\d+") ? t.createBranchPoint() : t.createLocation();
                        if (!e.group(1).matches("_(id|bp)\\d+"))
                            n.setProperty("name", e.group(1));
                        if (e.group(2) != null)
                            n.setProperty("invariant", e.group(2).strip());
                        nodes.put(e.group(1), n);
                        t.insert(n, null);
                    } else if (kind.equals("trans")) {
                        Edge edge = t.createEdge();
                        edge.setProperty("source", n);
                        edge.setProperty("target", nodes.get(e.group(2)));
                        // A label that does not match LABEL becomes a problem, but the edge and
                        // its other labels are kept.
                        for (int[] label : split(e.start(3), e.end(3), ';')) {
                            Matcher l = LABEL.matcher(code).region(label[0], label[1]);
                            if (l.matches())
                                edge.setProperty(EDGE_LABELS[LABELS.indexOf(l.group(1))], l.group(2).strip());
                            else
                                problem(path, label);
                        }
                        t.insert(edge, null);
                        edges.add(edge);
                    } else if (n instanceof Location)
                        n.setProperty(kind.equals("commit") ? "committed" : kind, Boolean.TRUE);
                }
        }
        // Taken from text, not code, so comments in the local declaration are kept.
        t.setProperty("declaration", text.substring(m.start(3), declarationEnd).strip());
        int i = 0;
        for (Node n : nodes.values()) {
            // Example: three nodes give radius 120 and positions (0, -120), (104, 60) and (-104,
            // 60), clockwise on screen from the top.
            double angle = 2 * Math.PI * i++ / nodes.size(), radius = 40 * nodes.size();
            n.setProperty("x", (int) Math.round(radius * Math.sin(angle)));
            n.setProperty("y", (int) Math.round(-radius * Math.cos(angle)));
        }
        // An edge between two locations that earlier edges already join bends 60 px further left per edge.
        List<Set<Object>> pairs = new ArrayList<>();
        for (Edge edge : edges) {
            Node a = (Node) edge.getPropertyValue("source"), b = (Node) edge.getPropertyValue("target");
            Set<Object> pair = new HashSet<>(List.of(a, b));
            // Self-loops never get a nail; pairs are sets, so a->b and b->a count as the same
            // pair.
            int earlier = a == b ? 0 : Collections.frequency(pairs, pair);
            pairs.add(pair);
            if (earlier > 0) {
                // Uses the positions just set. The offset (f*dy, -f*dx) is perpendicular to the
                // edge with length 60*earlier, and the sign flip puts both directions of a pair on
                // the same side unless dy is 0; the third edge of a pair gets a nail 120 px from
                // the midpoint.
                double dx = b.getX() - a.getX(), dy = b.getY() - a.getY(), f = 60 * earlier / Math.hypot(dx, dy) * (dy > 0 ? -1 : 1);
                Point nail = new Point((int) Math.round((a.getX() + b.getX()) / 2.0 + f * dy), (int) Math.round((a.getY() + b.getY()) / 2.0 - f * dx));
                edge.setProperty("nails", new ArrayList<>(List.of(nail)));
            }
        }
        doc.insert(t, null);
    }

    /** The non-blank parts of code[from, to) ending at sep outside brackets; a process or function ends at its body's closing brace. */
    private List<int[]> split(int from, int to, char sep) {
        List<int[]> parts = new ArrayList<>();
        boolean body = false;
        for (int i = from, start = from, depth = 0; i < to; i++) {
            char c = code.charAt(i);
            if (c == '{' && depth == 0)
                body = code.substring(start, i).strip().endsWith(")");
            depth += "([{".indexOf(c) >= 0 ? 1 : ")]}".indexOf(c) >= 0 ? -1 : 0;
            // Each part includes its separator, and the last character always closes the final
            // part, so text without a trailing separator is kept.
            if (i == to - 1 || depth == 0 && (c == sep || c == '}' && body)) {
                if (!code.substring(start, i + 1).matches("\\s*[;,]?\\s*"))
                    parts.add(new int[] {start, i + 1});
                start = i + 1;
            }
        }
        return parts;
    }

    private void problem(String path, int[] r) {
        String part = code.substring(r[0], r[1]);
        // Counts line breaks before the part's first non-blank character; code keeps all of text's
        // line breaks, so this is the file's line.
        int line = code.substring(0, r[1] - part.stripLeading().length()).split("\n", -1).length;
        problems.add(new Problem("ERROR", path, "Line " + line + ": cannot read '" + part.strip().replaceAll("\\s+", " ") + "'"));
    }
}
