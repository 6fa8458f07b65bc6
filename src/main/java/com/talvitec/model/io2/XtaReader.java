package com.talvitec.model.io2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.PrototypeDocument;
import com.talvitec.model.core2.Template;

/**
 * Reads the textual form Document.save writes for ".xta" (and ".ta") files: the global
 * declaration, one process block per template, the system declaration. Locations are laid out on
 * a circle; generated names (_idN, _bpN) give unnamed locations and branch points.
 */
public class XtaReader {
    private static final Pattern PROCESS = Pattern.compile("(?ms)^process (\\w+)\\(([^\n]*)\\) \\{\n(.*?)^state\n    (.*?);\n"
            + "(?:commit (.*?);\n)?(?:urgent (.*?);\n)?(?:init (.*?);\n)?(?:trans\n    (.*?);\n)?\\}\n");
    private static final Pattern STATE = Pattern.compile("(?s)(\\S+)(?: \\{ (.*) \\})?");
    private static final Pattern EDGE = Pattern.compile(
            "(?s)(\\w+) -> (\\w+) \\{ (?:select (.*?); )?(?:guard (.*?); )?(?:sync (.*?); )?(?:assign (.*?); )?\\}");
    private static final String[] FLAGS = {"committed", "urgent", "init"};
    private static final String[] EDGE_LABELS = {"select", "guard", "synchronisation", "assignment"};
    private final URL url;

    public XtaReader(URL url) {
        this.url = url;
    }

    public Document read(PrototypeDocument prototype) throws IOException {
        String text;
        try (InputStream in = url.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
        }
        Document doc = new Document(prototype);
        Matcher m = PROCESS.matcher(text);
        int start = -1, end = 0;
        while (m.find()) {
            if (start < 0)
                start = m.start();
            end = m.end();
            Template t = doc.createTemplate();
            t.setProperty("name", m.group(1));
            t.setProperty("parameter", m.group(2));
            t.setProperty("declaration", m.group(3).strip());
            Map<String, Node> nodes = new HashMap<>();
            String[] states = m.group(4).split(",\n    ");
            for (String state : states) {
                Matcher s = STATE.matcher(state);
                s.matches();
                String name = s.group(1);
                Node n = name.matches("_bp\\d+") ? t.createBranchPoint() : t.createLocation();
                if (!name.matches("_(id|bp)\\d+"))
                    n.setProperty("name", name);
                if (s.group(2) != null)
                    n.setProperty("invariant", s.group(2));
                double angle = 2 * Math.PI * nodes.size() / states.length, radius = 40 * states.length;
                n.setProperty("x", (int) Math.round(radius * Math.sin(angle)));
                n.setProperty("y", (int) Math.round(-radius * Math.cos(angle)));
                nodes.put(name, n);
                t.insert(n, null);
            }
            for (int i = 0; i < FLAGS.length; i++)
                if (m.group(5 + i) != null)
                    for (String name : m.group(5 + i).split(", "))
                        if (nodes.get(name) instanceof Location)
                            nodes.get(name).setProperty(FLAGS[i], Boolean.TRUE);
            Matcher e = EDGE.matcher(m.group(8) == null ? "" : m.group(8));
            while (e.find()) {
                Edge edge = t.createEdge();
                edge.setProperty("source", nodes.get(e.group(1)));
                edge.setProperty("target", nodes.get(e.group(2)));
                for (int i = 0; i < EDGE_LABELS.length; i++)
                    if (e.group(i + 3) != null)
                        edge.setProperty(EDGE_LABELS[i], e.group(i + 3));
                t.insert(edge, null);
            }
            doc.insert(t, null);
        }
        doc.setProperty("declaration", start < 0 ? "" : text.substring(0, start).strip());
        doc.setProperty("system", text.substring(end).strip());
        return doc;
    }
}
