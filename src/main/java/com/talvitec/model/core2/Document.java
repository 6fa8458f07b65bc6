/*
 * Serialises the node tree in two forms. writeXml builds a DOM tree and writes it through an
 * indenting Transformer, and writeXta writes one process block per template. Both walk each
 * template's children twice: first to name or number the locations and branch points, then to
 * write the edges that refer to them. getVersion runs writeXml without settings, queries or plots,
 * hashes the bytes with SHA-1 and caches the hex. touch clears that cache when an element below
 * records an edit. clone gives the copy its own undo history, query list and horizon list.
 */
package com.talvitec.model.core2;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import com.talvitec.model.core2.lsc.LscTemplate;

/**
 * A model: global "declaration", templates as children, "system" declaration and a query list.
 * The version is a digest of the model's content, so every edit changes it and undo puts the
 * earlier one back.
 */
public class Document extends Node {
    /**
     * Cached digest; null means getVersion must recompute it.
     */
    private String version;
    private CommandManager commandManager = new CommandManager();
    private QueryList queryList = new QueryList(this);
    /**
     * Holds Horizon objects; writeXml casts every entry to Horizon, so any other type makes saving
     * throw ClassCastException.
     */
    private ArrayList horizons = new ArrayList();

    public Document(PrototypeDocument prototype) {
        super(prototype);
    }

    @Override
    public PrototypeDocument getPrototype() {
        // The cast holds for the prototype passed to the constructor; setPrototype with another
        // Element type would make it throw.
        return (PrototypeDocument) super.getPrototype();
    }

    @Override
    void touch() {
        // Element.touch walks the parent chain up to here. Clearing the cache is enough because
        // getVersion recomputes lazily. Properties whose names start with "#", or are named
        // "settings", skip touch (Element.isVersioned), which matches the digest leaving settings
        // out.
        version = null;
    }

    /** A digest of the model text (queries and settings excluded). */
    public String getVersion() {
        if (version == null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // full=false omits settings, queries and plots, so editing those never changes the
                // version.
                writeXml(out, false);
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(out.toByteArray());
                StringBuilder sb = new StringBuilder();
                // Only the first 10 of SHA-1's 20 bytes are kept, each as two lowercase hex
                // digits, so the version is always 20 characters long.
                for (int i = 0; i < 10; i++)
                    sb.append(String.format("%02x", digest[i]));
                version = sb.toString();
            } catch (IOException | NoSuchAlgorithmException e) {
                // SHA-1 is an algorithm every Java platform must provide; wrapping keeps
                // getVersion free of checked exceptions.
                throw new IllegalStateException(e);
            }
        }
        return version;
    }

    public boolean hasFlag(String name) {
        // Only a Boolean TRUE counts; an unset property, or a String such as "true", gives false.
        return Boolean.TRUE.equals(getPropertyValue(name));
    }

    /** A new template owned by this document, not inserted yet. */
    public Template createTemplate() {
        Template t = new Template();
        // Setting parent without inserting the template lets getPrototype and getDocument resolve
        // through this document before the template becomes a child.
        t.parent = this;
        return t;
    }

    public AbstractTemplate findTemplate(String name) {
        // Only direct children are searched and the first match in sibling order wins; name must
        // not be null, because name.equals is called on it.
        for (Node n = getFirst(); n != null; n = n.getNext())
            if (n instanceof AbstractTemplate && name.equals(n.getPropertyValue("name")))
                return (AbstractTemplate) n;
        return null;
    }

    public CommandManager getCommandManager() {
        return commandManager;
    }

    public QueryList getQueryList() {
        return queryList;
    }

    public EngineSettings getSettings() {
        // The value may be inherited from the prototype; it is null when no level sets "settings".
        return (EngineSettings) getPropertyValue("settings");
    }

    /** Horizons (plot definitions) of the model. */
    public List getHorizonList() {
        // The live list is returned, so adding to it changes what writeXml saves.
        return horizons;
    }

    /** Writes the model; a name ending ".xta" gives the textual form, anything else XML. */
    public void save(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // The extension test ignores case, so "model.XTA" also gets the textual form.
            if (file.getName().toLowerCase().endsWith(".xta"))
                writeXta(out);
            else
                writeXml(out, true);
        }
    }

    /** Writes the model as XML. */
    public void save(OutputStream out) throws IOException {
        // Always the full XML, including settings, queries and plots.
        writeXml(out, true);
    }

    /** Writes the model in the textual form, whatever the name (--export-xta). */
    public void save(String fileName) throws IOException {
        // try-with-resources closes the file even when writing fails.
        try (OutputStream out = new FileOutputStream(fileName)) {
            writeXta(out);
        }
    }

    @Override
    public void accept(Visitor visitor) throws Exception {
        visitor.visitDocument(this);
    }

    /** A deep copy with the same prototype, version and queries, and no listeners or history. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Map<Element, Element> map = newMap();
        // copy records each copied element in the identity map. remap then redirects
        // element-valued properties, such as edge endpoints, from the originals to their copies.
        Document c = (Document) copy(map);
        c.remap(map);
        // The copy starts with an empty undo/redo history and no command listeners.
        c.commandManager = new CommandManager();
        c.queryList = queryList.copy(c);
        // Only the list is new; the Horizon objects in it are shared with the original.
        c.horizons = new ArrayList(horizons);
        return c;
    }

    private static String text(Element e, String name) {
        Object v = e.getPropertyValue(name);
        // Unset properties become "", so callers test isEmpty rather than null.
        return v == null ? "" : v.toString();
    }

    private static boolean flag(Element e, String name) {
        return Boolean.TRUE.equals(e.getPropertyValue(name));
    }

    private static org.w3c.dom.Element child(org.w3c.dom.Element parent, String tag, String text) {
        org.w3c.dom.Element c = parent.getOwnerDocument().createElement(tag);
        // A null text leaves an empty element, such as the committed marker or the init element
        // that carries only a ref attribute.
        if (text != null)
            c.setTextContent(text);
        parent.appendChild(c);
        return c;
    }

    private static void label(org.w3c.dom.Element parent, String kind, String text) {
        // Empty label text writes no label element at all.
        if (!text.isEmpty())
            child(parent, "label", text).setAttribute("kind", kind);
    }

    private static void settings(org.w3c.dom.Element parent, EngineSettings settings) {
        if (settings == null)
            return;
        org.w3c.dom.Element s = child(parent, "settings", null);
        for (String name : settings.getPropertyNames()) {
            // getPropertyNames also lists properties cleared to null, which isPropertyLocal
            // filters out. Values inherited from the settings' prototype are not written either.
            if (settings.isPropertyLocal(name)) {
                org.w3c.dom.Element o = child(s, "option", null);
                o.setAttribute("name", name);
                o.setAttribute("value", settings.getValue(name));
            }
        }
    }

    /** The model as XML: nta root, declaration, templates, system, and (full) settings, queries and plots. */
    private void writeXml(OutputStream out, boolean full) throws IOException {
        try {
            org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            xml.setXmlStandalone(true);
            org.w3c.dom.Element root = xml.createElement("nta");
            xml.appendChild(root);
            child(root, "declaration", text(this, "declaration"));
            Map<Node, String> ids = new IdentityHashMap<>();
            for (Node n = getFirst(); n != null; n = n.getNext()) {
                // Children that are not templates are skipped.
                if (!(n instanceof AbstractTemplate))
                    continue;
                // A Template gives a template element; any other AbstractTemplate, such as
                // LscTemplate, gives lsctemplate.
                org.w3c.dom.Element t = child(root, n instanceof Template ? "template" : "lsctemplate", null);
                child(t, "name", text(n, "name"));
                if (!text(n, "parameter").isEmpty())
                    child(t, "parameter", text(n, "parameter"));
                child(t, "declaration", text(n, "declaration"));
                String init = null;
                for (Node c = n.getFirst(); c != null; c = c.getNext()) {
                    if (!(c instanceof Location || c instanceof BranchPoint))
                        continue;
                    // The counter is the size of one map shared by all templates, so ids are
                    // unique in the file. The first template's nodes get id0, id1 and so on, and
                    // the next template continues from there.
                    String id = "id" + ids.size();
                    ids.put(c, id);
                    org.w3c.dom.Element l = child(t, c instanceof Location ? "location" : "branchpoint", null);
                    l.setAttribute("id", id);
                    l.setAttribute("x", Integer.toString(c.getX()));
                    l.setAttribute("y", Integer.toString(c.getY()));
                    if (c instanceof Location) {
                        if (!text(c, "name").isEmpty())
                            child(l, "name", text(c, "name"));
                        label(l, "invariant", text(c, "invariant"));
                        label(l, "comments", text(c, "comments"));
                        if (flag(c, "committed"))
                            child(l, "committed", null);
                        if (flag(c, "urgent"))
                            child(l, "urgent", null);
                        // Only the first location flagged "init" becomes the init reference.
                        if (flag(c, "init") && init == null)
                            init = id;
                    }
                }
                // LscTemplate adds its own elements and receives the id map so it can refer to the
                // locations already written.
                if (n instanceof LscTemplate)
                    ((LscTemplate) n).writeXml(t, ids);
                if (init != null)
                    child(t, "init", null).setAttribute("ref", init);
                // Edges are written in a second pass, so every location and branch point of this
                // template already has an id.
                for (Node c = n.getFirst(); c != null; c = c.getNext()) {
                    if (!(c instanceof Edge))
                        continue;
                    org.w3c.dom.Element e = child(t, "transition", null);
                    // String.valueOf turns a missing id into the text "null", as for an endpoint
                    // that is unset or lies outside this template.
                    child(e, "source", null).setAttribute("ref", String.valueOf(ids.get(c.getPropertyValue("source"))));
                    child(e, "target", null).setAttribute("ref", String.valueOf(ids.get(c.getPropertyValue("target"))));
                    for (String kind : EDGE_LABELS)
                        label(e, kind, text(c, kind));
                    label(e, "comments", text(c, "comments"));
                    Object nails = c.getPropertyValue("nails");
                    // Nails are written only when the property holds a List, and each entry must
                    // be a java.awt.Point.
                    if (nails instanceof List) {
                        for (Object o : (List) nails) {
                            Point p = (Point) o;
                            org.w3c.dom.Element nail = child(e, "nail", null);
                            nail.setAttribute("x", Integer.toString(p.x));
                            nail.setAttribute("y", Integer.toString(p.y));
                        }
                    }
                }
            }
            child(root, "system", text(this, "system"));
            if (full) {
                settings(root, getSettings());
                org.w3c.dom.Element qs = child(root, "queries", null);
                for (Query q : getQueryList()) {
                    org.w3c.dom.Element qe = child(qs, "query", null);
                    child(qe, "formula", q.getFormula());
                    child(qe, "comment", q.getComment());
                    // A query gets its own settings element only when it has a local "settings"
                    // property.
                    if (q.getLocalProperty("settings") != null)
                        settings(qe, q.getSettings());
                }
                for (Object o : getHorizonList()) {
                    org.w3c.dom.Element pe = child(root, "plot", null);
                    child(pe, "title", ((Horizon) o).getTitle());
                    for (Series s : (Horizon) o)
                        child(pe, "series", s.getExpression());
                }
            }
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            // This output key sets two-space indentation for transformers that recognize it; the
            // output is UTF-8.
            tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            tr.transform(new DOMSource(xml), new StreamResult(out));
        } catch (ParserConfigurationException | TransformerException e) {
            // Parser and transform failures become IOException, so save has a single checked
            // exception.
            throw new IOException(e);
        }
    }

    /** Edge label kinds, as property names and XML label kinds. */
    static final String[] EDGE_LABELS = {"select", "guard", "synchronisation", "assignment"};

    /** The textual form: declarations, one process block per template, the system declaration. */
    private void writeXta(OutputStream stream) throws IOException {
        // The writer is flushed at the end but never closed, so the caller keeps ownership of the
        // stream.
        Writer out = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
        out.write(text(this, "declaration").strip() + "\n\n");
        for (Node n = getFirst(); n != null; n = n.getNext()) {
            // Only Template children get a process block; LSC templates are absent from the
            // textual form.
            if (!(n instanceof Template))
                continue;
            Map<Node, String> names = new IdentityHashMap<>();
            List<String> states = new ArrayList<>(), committed = new ArrayList<>(), urgent = new ArrayList<>();
            String init = null;
            for (Node c = n.getFirst(); c != null; c = c.getNext()) {
                if (!(c instanceof Location || c instanceof BranchPoint))
                    continue;
                String name = c instanceof Location ? text(c, "name").trim() : "";
                // A location without a name becomes "_id" plus its child index, and a branch point
                // always "_bp" plus its index; an unnamed location at index 2 becomes _id2.
                if (name.isEmpty())
                    name = (c instanceof Location ? "_id" : "_bp") + n.indexOf(c);
                names.put(c, name);
                String inv = c instanceof Location ? text(c, "invariant").trim() : "";
                // An invariant goes inline in braces, e.g. "A { x <= 5 }".
                states.add(inv.isEmpty() ? name : name + " { " + inv + " }");
                // Branch points are always listed under commit, along with locations flagged
                // committed.
                if (c instanceof BranchPoint || flag(c, "committed"))
                    committed.add(name);
                if (flag(c, "urgent"))
                    urgent.add(name);
                if (c instanceof Location && flag(c, "init") && init == null)
                    init = name;
            }
            out.write("process " + text(n, "name") + "(" + text(n, "parameter").trim() + ") {\n");
            String decl = text(n, "declaration").strip();
            if (!decl.isEmpty())
                out.write(decl + "\n");
            out.write("state\n    " + String.join(",\n    ", states) + ";\n");
            if (!committed.isEmpty())
                out.write("commit " + String.join(", ", committed) + ";\n");
            if (!urgent.isEmpty())
                out.write("urgent " + String.join(", ", urgent) + ";\n");
            if (init != null)
                out.write("init " + init + ";\n");
            List<String> trans = new ArrayList<>();
            for (Node c = n.getFirst(); c != null; c = c.getNext()) {
                if (!(c instanceof Edge))
                    continue;
                StringBuilder t = new StringBuilder();
                t.append(names.get(c.getPropertyValue("source"))).append(" -> ")
                        .append(names.get(c.getPropertyValue("target"))).append(" { ");
                // These keywords pair by position with EDGE_LABELS, so "synchronisation" is
                // written as sync and "assignment" as assign; the two arrays must keep the same
                // length and order.
                String[] keys = {"select", "guard", "sync", "assign"};
                for (int i = 0; i < EDGE_LABELS.length; i++) {
                    String v = text(c, EDGE_LABELS[i]).trim();
                    if (!v.isEmpty())
                        t.append(keys[i]).append(' ').append(v).append("; ");
                }
                // An edge from A to B with guard x > 1 becomes "A -> B { guard x > 1; }".
                trans.add(t.append('}').toString());
            }
            // A template without edges gets no trans section.
            if (!trans.isEmpty())
                out.write("trans\n    " + String.join(",\n    ", trans) + ";\n");
            out.write("}\n\n");
        }
        out.write(text(this, "system").strip() + "\n");
        // The writer buffers encoded text and is never closed, so without this flush, closing the
        // underlying stream could lose the tail of the output.
        out.flush();
    }
}
