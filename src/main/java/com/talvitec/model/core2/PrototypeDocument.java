/*
 * Builds the default property tree that loaded documents inherit from, and reads model files into
 * new Document objects with this as their prototype. Plain .ta/.xta text goes to XtaReader;
 * everything else is parsed as XML whose root must be <nta>, and its children become declarations,
 * templates, settings, queries and plots. Template reading resolves location and branchpoint ids
 * through a per-template map, so transitions, the init reference and LSC elements can refer to
 * nodes by id. Unreadable parts are added to the caller's problems list as warnings or errors
 * instead of stopping the load.
 */
package com.talvitec.model.core2;

import java.awt.Font;
import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.io2.XtaReader;

/**
 * The defaults every document inherits: its own properties, and the prototypes "#template"
 * (holding "#location", "#edge", "#branchpoint") and "#lscTemplate".
 */
public class PrototypeDocument extends Element {
    public static Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 14);

    public PrototypeDocument() {
        Element template = new Element();
        Element location = new Element();
        Element edge = new Element();
        Element branchPoint = new Element();
        Element lsc = new Element();
        // The array alternates names and values; a slash name sets a default on a nested
        // prototype, e.g. "#template/#location/x" gives every location x = 0 unless set.
        setProperties(new Object[] {
            "declaration", "", "system", "", "#name", "",
            "#template", template, "#lscTemplate", lsc,
            "#template/name", "", "#template/parameter", "", "#template/declaration", "",
            "#template/#location", location, "#template/#edge", edge,
            "#template/#branchpoint", branchPoint,
            "#lscTemplate/name", "", "#lscTemplate/declaration", "",
            "#template/#location/name", "", "#template/#location/invariant", "",
            "#template/#location/x", 0, "#template/#location/y", 0,
            "#template/#location/init", Boolean.FALSE, "#template/#location/committed", Boolean.FALSE,
            "#template/#location/urgent", Boolean.FALSE,
            "#template/#branchpoint/x", 0, "#template/#branchpoint/y", 0,
            "#template/#edge/select", "", "#template/#edge/guard", "",
            "#template/#edge/synchronisation", "", "#template/#edge/assignment", "" });
        // Each LSC element type gets its own empty prototype under "#lscTemplate", named "#" plus
        // the type.
        for (String type : LscTemplate.TYPES)
            lsc.setProperty("#" + type, new Element());
    }

    public Document load(URL url) throws IOException {
        // A fresh list swallows the problems, so callers of this overload never see them.
        return load(url, new ArrayList());
    }

    /** Reads a model; what cannot be read is added to problems as io2.Problem entries. */
    public Document load(URL url, List problems) throws IOException {
        // The lower-cased path must end in .ta or .xta, e.g. "Net.XTA" matches; a file that
        // XtaReader finds to be XML still falls through to the XML parser.
        if (url.getPath().toLowerCase().matches(".*\\.x?ta")) {
            XtaReader reader = new XtaReader(url);
            if (!reader.isXml())
                return reader.read(this, problems);
        }
        org.w3c.dom.Document xml;
        try (InputStream in = url.openStream()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Turns off loading of an external DTD named by the DOCTYPE, so parsing does not fetch
            // it.
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            xml = f.newDocumentBuilder().parse(in);
        } catch (SAXParseException e) {
            // Parse errors keep their position as url:line:column: message inside the IOException.
            throw new IOException(url + ":" + e.getLineNumber() + ":" + e.getColumnNumber() + ": " + e.getMessage(), e);
        } catch (SAXException | ParserConfigurationException e) {
            throw new IOException(url + ": " + e.getMessage(), e);
        }
        org.w3c.dom.Element root = xml.getDocumentElement();
        // Any other root is rejected before a Document is built.
        if (!root.getTagName().equals("nta"))
            throw new IOException(url + ": not a model file (root element " + root.getTagName() + ")");
        Document doc = new Document(this);
        for (org.w3c.dom.Element e : children(root)) {
            switch (e.getTagName()) {
                case "declaration":
                case "system":
                    doc.setProperty(e.getTagName(), e.getTextContent());
                    break;
                case "template":
                case "lsctemplate":
                    readTemplate(doc, e, problems);
                    break;
                case "settings":
                    doc.setProperty("settings", readSettings(e));
                    break;
                case "queries":
                    // Each child becomes a Query in file order; a missing formula or comment reads
                    // as an empty string, and of several <settings> children the last one wins.
                    for (org.w3c.dom.Element q : children(e)) {
                        Query query = new Query(childText(q, "formula"), childText(q, "comment"));
                        for (org.w3c.dom.Element qs : children(q))
                            if (qs.getTagName().equals("settings"))
                                query.setSettings(readSettings(qs));
                        doc.getQueryList().add(query);
                    }
                    break;
                case "plot": {
                    Horizon plot = new Horizon(childText(e, "title"));
                    for (org.w3c.dom.Element s : children(e))
                        if (s.getTagName().equals("series"))
                            plot.add(new Series(s.getTextContent()));
                    doc.getHorizonList().add(plot);
                    break;
                }
                default:
                    // Unknown elements are reported and skipped; loading goes on.
                    problems.add(new Problem("WARNING", "/nta", "Unknown element <" + e.getTagName() + "> ignored"));
            }
        }
        doc.getProperty("declaration");
        doc.getProperty("system");
        return doc;
    }

    private static List<org.w3c.dom.Element> children(org.w3c.dom.Element parent) {
        // Collects only element children, in document order; text and comment nodes are dropped.
        List<org.w3c.dom.Element> list = new ArrayList<>();
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof org.w3c.dom.Element)
                list.add((org.w3c.dom.Element) n);
        return list;
    }

    private static String childText(org.w3c.dom.Element parent, String tag) {
        // The first matching child wins; no match gives "" rather than null.
        for (org.w3c.dom.Element c : children(parent))
            if (c.getTagName().equals(tag))
                return c.getTextContent();
        return "";
    }

    private static int number(org.w3c.dom.Element e, String attribute) {
        try {
            // A missing or unparsable attribute reads as 0: x=" 12 " gives 12, x="1.5" gives 0.
            return e.hasAttribute(attribute) ? Integer.parseInt(e.getAttribute(attribute).trim()) : 0;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static EngineSettings readSettings(org.w3c.dom.Element e) {
        // Has no prototype, so only the listed options are set; each child's name and value
        // attributes become one option whatever its tag.
        EngineSettings settings = new EngineSettings(null);
        for (org.w3c.dom.Element o : children(e))
            settings.setValue(o.getAttribute("name"), o.getAttribute("value"));
        return settings;
    }

    private void readTemplate(Document doc, org.w3c.dom.Element te, List problems) {
        AbstractTemplate t;
        // A <template> is created through the document and inserted only after it is filled; an
        // <lsctemplate> is inserted at once.
        if (te.getTagName().equals("template"))
            t = doc.createTemplate();
        else {
            t = new LscTemplate();
            doc.insert(t, null);
        }
        // Problem paths name the template by its trimmed <name>, or by empty brackets when it has
        // none.
        String path = "/nta/template[" + childText(te, "name").trim() + "]";
        // Maps each location or branchpoint id to its node; a repeated id overwrites the earlier
        // entry, and an id is only known once its element has been read.
        Map<String, Node> ids = new HashMap<>();
        String init = null;
        for (org.w3c.dom.Element e : children(te)) {
            switch (e.getTagName()) {
                case "name":
                case "parameter":
                case "declaration":
                    t.setProperty(e.getTagName(), e.getTextContent());
                    break;
                case "location":
                case "branchpoint": {
                    // Locations and branchpoints inside an LSC template are skipped without a
                    // problem.
                    if (!(t instanceof Template))
                        break;
                    Node n = e.getTagName().equals("location") ? ((Template) t).createLocation() : ((Template) t).createBranchPoint();
                    n.setProperty("x", number(e, "x"));
                    n.setProperty("y", number(e, "y"));
                    for (org.w3c.dom.Element c : children(e)) {
                        // A <label> is stored under its kind attribute, e.g. kind="invariant" sets
                        // "invariant"; <committed> and <urgent> set true flags.
                        if (c.getTagName().equals("name"))
                            n.setProperty("name", c.getTextContent());
                        else if (c.getTagName().equals("label"))
                            n.setProperty(c.getAttribute("kind"), c.getTextContent());
                        else if (c.getTagName().equals("committed") || c.getTagName().equals("urgent"))
                            n.setProperty(c.getTagName(), Boolean.TRUE);
                    }
                    ids.put(e.getAttribute("id"), n);
                    t.insert(n, null);
                    break;
                }
                case "init":
                    // Kept until the end so it may name a location listed after <init>.
                    init = e.getAttribute("ref");
                    break;
                case "transition": {
                    if (!(t instanceof Template))
                        break;
                    Edge edge = ((Template) t).createEdge();
                    List<Point> nails = new ArrayList<>();
                    for (org.w3c.dom.Element c : children(e)) {
                        String tag = c.getTagName();
                        if (tag.equals("source") || tag.equals("target")) {
                            // An unknown reference is reported, and that end is still set, to
                            // null.
                            Node n = ids.get(c.getAttribute("ref"));
                            if (n == null)
                                problems.add(new Problem("ERROR", path, "Transition " + tag + " '" + c.getAttribute("ref") + "' is not a location"));
                            edge.setProperty(tag, n);
                        } else if (tag.equals("label"))
                            edge.setProperty(c.getAttribute("kind"), c.getTextContent());
                        else if (tag.equals("nail"))
                            nails.add(new Point(number(c, "x"), number(c, "y")));
                    }
                    // Nails are stored only when present, in file order.
                    if (!nails.isEmpty())
                        edge.setProperty("nails", nails);
                    // An edge lacking either end is left out of the template.
                    if (edge.getPropertyValue("source") != null && edge.getPropertyValue("target") != null)
                        t.insert(edge, null);
                    break;
                }
                default:
                    // LSC element tags go to the LSC template along with the id map; anything else
                    // is a warning.
                    if (t instanceof LscTemplate && java.util.Arrays.asList(LscTemplate.TYPES).contains(e.getTagName()))
                        ((LscTemplate) t).readXml(e, ids);
                    else
                        problems.add(new Problem("WARNING", path, "Unknown element <" + e.getTagName() + "> ignored"));
            }
        }
        if (init != null) {
            // The init id must name a Location; a branchpoint or an unknown id is reported
            // instead.
            if (ids.get(init) instanceof Location)
                ids.get(init).setProperty("init", Boolean.TRUE);
            else
                problems.add(new Problem("ERROR", path, "Initial location '" + init + "' not found"));
        }
        t.getProperty("declaration");
        if (t instanceof Template)
            doc.insert(t, null);
    }
}
