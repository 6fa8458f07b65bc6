/*
 * Edits one timed-automaton template on a canvas and exports it as a picture. rebuild refills the
 * element table from the template's node chain and reapplies the selection (flag 4) and the
 * highlight; paintTemplate draws from that table, or from no table during export. Mouse presses
 * dispatch on the active tool to create locations, branch points, edges and nails, or, with the
 * select tool, to start a nail drag, a band selection or a move. Drags change the model live, and
 * on release the model is put back and the change is executed as one command. Copy, paste, delete,
 * snap and label edits likewise build one CompoundCommand each.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.ViewOptions;
import com.talvitec.model.Translator;
import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.CompoundCommand;
import com.talvitec.model.core2.Constants;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.InsertNodeCommand;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.PrototypeDocument;
import com.talvitec.model.core2.Template;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsbase.util.UserProperties;

/** The drawing editor of a timed-automaton template, and its picture export. */
public class TemplateDrawingEditor extends DrawingEditor {
    /**
     * Radius of a location circle. It is also the hit radius for nodes and the distance by which
     * edges stop short of a location's centre.
     */
    static final int R = 10;
    static final Color LOCATION_COL = new Color(0xa6, 0xc8, 0xf0);
    static final Color EDGE_COL = Color.DARK_GRAY;
    static final Color NAME_COL = new Color(0x80, 0x00, 0x80);
    static final Color INVARIANT_COL = new Color(0xa0, 0x00, 0xa0);
    static final Color SELECT_COL = new Color(0xa0, 0x80, 0x00);
    static final Color GUARD_COL = new Color(0x00, 0x80, 0x00);
    static final Color SYNC_COL = new Color(0x00, 0x80, 0x80);
    static final Color UPDATE_COL = new Color(0x00, 0x00, 0xc0);
    static final Color COMMENT_COL = Color.GRAY;
    // Edge label properties in drawing order, and the view-option label names that hide them.
    static final String[] EDGE_LABELS = { "select", "guard", "synchronisation", "assignment" };

    private final EditorTab tab;
    /**
     * Selected elements in the order they were selected; rebuild removes any that are no longer in
     * the table.
     */
    final Set<Element> selected = new LinkedHashSet<>();
    /**
     * Attached to the document in listen and asked for the branch points in rebuild.
     */
    private final BranchPointHandler branchPointHandler = new BranchPointHandler();

    // Mouse state.
    private Point pressPoint, dragPoint;
    /**
     * Non-null only during a move started with the select tool: each node maps to its start Point
     * and each edge to a copy of its nail list.
     */
    private Map<Element, Object> moveOrigins;
    private Edge nailEdge;
    /**
     * Index into nailOrigin of the nail being dragged on nailEdge.
     */
    private int nailIndex = -1;
    private List nailOrigin;
    /**
     * Set between the first and the last click of the transition tool; edgeNails gathers the
     * clicks in between.
     */
    private Node edgeSource;
    private final List<Point> edgeNails = new ArrayList<>();
    /**
     * Band being dragged, in model coordinates; null when no band selection is in progress.
     */
    private Rectangle2D band;

    // Copied elements: locations and branch points, then the edges between them.
    private static List<Element> clipboard = new ArrayList<>();

    public TemplateDrawingEditor(EditorTab tab) {
        this.tab = tab;
        setUp(TemplateElementKind.values(), new Mouse());
        bind("control A", "selectAll", this::selectAll);
        bind("control C", "copy", this::copySelection);
        // Cut copies first, because deleteSelection clears the selection that copySelection reads.
        bind("control X", "cut", () -> {
            copySelection();
            deleteSelection();
        });
        bind("control V", "paste", this::paste);
        bind("ESCAPE", "cancel", this::cancelEdge);
    }

    /** Drops an edge being drawn. */
    void cancelEdge() {
        edgeSource = null;
        edgeNails.clear();
        repaint();
    }

    static ViewOptions options() {
        return Main.editorOptions;
    }

    /** Shows the given template of the document (null for none). */
    public void setTemplate(Document document, Template template) {
        // The selection survives only when the same template is shown again.
        if (this.template != template)
            selected.clear();
        showTemplate(document, template);
    }

    @Override
    void listen(Document doc, boolean add) {
        // A document without a prototype has nothing to listen to.
        Element proto = doc.getPrototype();
        if (proto == null)
            return;
        Element t = (Element) proto.getPropertyValue("#template");
        // The listener goes on the element behind "#template" and on the three elements behind its
        // "#location", "#edge" and "#branchpoint" properties.
        for (Element e : new Element[] { t, (Element) t.getPropertyValue("#location"),
                (Element) t.getPropertyValue("#edge"), (Element) t.getPropertyValue("#branchpoint") }) {
            if (add)
                e.addListener(modelListener);
            else
                e.removeListener(modelListener);
        }
        if (add)
            branchPointHandler.attachTemplate(this, TemplateElementKind.BRANCHPOINT, doc);
        else
            branchPointHandler.detachTemplate(doc);
    }

    @Override
    void rebuild() {
        ElementTable table = newTable(TemplateElementKind.values());
        // The highlighted object is remembered before the table is replaced, so its new index can
        // be looked up afterwards.
        int oldHighlight = highlight;
        Object highlighted = oldHighlight >= 0 && oldHighlight < elements.size ? elements.objects[oldHighlight] : null;
        elements = table;
        highlight = -1;
        if (template instanceof Template) {
            fill(table, (Template) template);
            // Branch points enter the table through the handler, because fill skips them.
            branchPointHandler.registerBranchPoints(template);
        }
        // Drops selected elements that the new table no longer holds, such as removed nodes,
        // before their flags are set.
        selected.removeIf(e -> indexOf(e) < 0);
        for (Element e : selected)
            table.setFlag(indexOf(e), true, 4);
        if (highlighted != null)
            setHighlight(indexOf((Element) highlighted));
        updateBounds();
        repaint();
    }

    /** Adds the template's locations and edges (branch points come from their handler). */
    static void fill(ElementTable table, Template template) {
        // Walks the template's node chain; nodes that are neither locations nor edges are skipped
        // here.
        for (Node n = template.getFirst(); n != null; n = n.getNext()) {
            if (n instanceof Location) {
                int i = table.add(n, TemplateElementKind.LOCATION, 10);
                table.setBounds(i, n.getX() - R, n.getY() - R, n.getX() + R, n.getY() + R);
                table.setVisible(i, true);
            } else if (n instanceof Edge) {
                List<Point> pts = points((Edge) n);
                // An edge with a missing end gets no table entry, so it cannot be hit or selected.
                if (pts == null)
                    continue;
                int i = table.add(n, TemplateElementKind.EDGE, 5);
                // The bounds grow from the first point to cover every point of the path, nails
                // included; labels are not part of them.
                Rectangle2D b = new Rectangle2D.Double(pts.get(0).x, pts.get(0).y, 0, 0);
                for (Point p : pts)
                    b.add(p);
                table.setBounds(i, b.getMinX(), b.getMinY(), b.getMaxX(), b.getMaxY());
                table.setVisible(i, true);
            }
        }
    }

    int indexOf(Element e) {
        // Anything that is neither a location nor an edge is looked up as a branch point.
        Enum kind = e instanceof Location ? TemplateElementKind.LOCATION
                : e instanceof Edge ? TemplateElementKind.EDGE : TemplateElementKind.BRANCHPOINT;
        return elements.indexOf(e, kind);
    }

    /** The points an edge passes: source, nails, target; null when an end is missing. */
    static List<Point> points(Edge edge) {
        Object s = edge.getPropertyValue("source"), t = edge.getPropertyValue("target");
        if (!(s instanceof Element) || !(t instanceof Element))
            return null;
        List<Point> pts = new ArrayList<>();
        pts.add(new Point(((Element) s).getX(), ((Element) s).getY()));
        Object nails = edge.getPropertyValue("nails");
        // Explicit nails are copied as new Points, so the returned list can be changed without
        // touching the model.
        if (nails instanceof List)
            for (Object o : (List) nails)
                pts.add(new Point((Point) o));
        else if (s == t) {
            Element l = (Element) s;
            pts.add(new Point(l.getX() - 20, l.getY() - 40));
            pts.add(new Point(l.getX() + 20, l.getY() - 40));
        }
        pts.add(new Point(((Element) t).getX(), ((Element) t).getY()));
        return pts;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        // Scaling comes first and translating second, so the model point (minX, minY) lands at the
        // component's top-left corner.
        g2.scale(zoom, zoom);
        g2.translate(-minX, -minY);
        ViewOptions o = options();
        // With no view options the grid is shown.
        if (o == null || o.showGrid) {
            g2.setColor(new Color(0xe8, 0xe8, 0xe8));
            Rectangle2D clip = g2.getClipBounds();
            if (clip != null) {
                // Lines start one grid step before the snapped corner of the clip, so the clip is
                // covered from its edge even when snapping rounds up.
                int x0 = snap((int) clip.getMinX(), gridSize) - gridSize, y0 = snap((int) clip.getMinY(), gridSize) - gridSize;
                for (int x = x0; x <= clip.getMaxX(); x += gridSize)
                    g2.drawLine(x, (int) clip.getMinY(), x, (int) clip.getMaxY());
                for (int y = y0; y <= clip.getMaxY(); y += gridSize)
                    g2.drawLine((int) clip.getMinX(), y, (int) clip.getMaxX(), y);
            }
        }
        if (template instanceof Template)
            paintTemplate(g2, (Template) template, o, elements);
        g2.setColor(Color.GRAY);
        if (edgeSource != null && dragPoint != null) {
            // The rubber band starts from the last nail, or from the source while there are no
            // nails yet.
            Point last = edgeNails.isEmpty() ? new Point(edgeSource.getX(), edgeSource.getY()) : edgeNails.get(edgeNails.size() - 1);
            // The drawn segments run from the source through each nail in click order.
            Point prev = new Point(edgeSource.getX(), edgeSource.getY());
            for (Point p : edgeNails) {
                g2.drawLine(prev.x, prev.y, p.x, p.y);
                prev = p;
            }
            g2.drawLine(last.x, last.y, dragPoint.x, dragPoint.y);
        }
        if (band != null)
            g2.draw(band);
        g2.dispose();
    }

    /**
     * Paints a template in model coordinates. The table (may be null) gives the selection and
     * highlight flags; the picture export calls this with none.
     */
    public static void paintTemplate(Graphics2D g, Template template, ViewOptions o, ElementTable table) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(PrototypeDocument.FONT.deriveFont(12f));
        g.setStroke(new BasicStroke(1.2f));
        // Edges are painted in a first pass and nodes in a second, so location circles and branch
        // points cover the edge lines beneath them.
        for (Node n = template.getFirst(); n != null; n = n.getNext())
            if (n instanceof Edge)
                paintEdge(g, (Edge) n, o, stateOf(table, n, TemplateElementKind.EDGE));
        for (Node n = template.getFirst(); n != null; n = n.getNext()) {
            if (n instanceof Location)
                paintLocation(g, (Location) n, o, stateOf(table, n, TemplateElementKind.LOCATION));
            else if (n instanceof BranchPoint) {
                int s = stateOf(table, n, TemplateElementKind.BRANCHPOINT);
                g.setColor(color(EDGE_COL, s));
                g.fillOval(n.getX() - 5, n.getY() - 5, 10, 10);
            }
        }
    }

    // Flags of the element's entry: 4 selected, 1 highlighted; 0 without a table.
    private static int stateOf(ElementTable table, Element e, TemplateElementKind kind) {
        // Export passes no table, so everything is painted in its base colours.
        if (table == null)
            return 0;
        int i = table.indexOf(e, kind);
        return i < 0 ? 0 : table.getFlags(i);
    }

    private static Color color(Color base, int state) {
        // Selection (4) wins over highlight (1): flags 5 give the selection colour, flags 1 give
        // red.
        return (state & 4) != 0 ? Constants.SELECTED_COL : (state & 1) != 0 ? Color.RED : base;
    }

    static String text(Element e, String name) {
        Object v = e.getPropertyValue(name);
        // A missing property reads as the empty string, which the painters treat as no label.
        return v == null ? "" : v.toString();
    }

    static boolean flag(Element e, String name) {
        // Only Boolean.TRUE counts; null or any other value is false.
        return Boolean.TRUE.equals(e.getPropertyValue(name));
    }

    private static void paintLocation(Graphics2D g, Location l, ViewOptions o, int state) {
        int x = l.getX(), y = l.getY();
        g.setColor(LOCATION_COL);
        g.fillOval(x - R, y - R, 2 * R, 2 * R);
        g.setColor(color(Color.BLACK, state));
        g.drawOval(x - R, y - R, 2 * R, 2 * R);
        // An initial location gets a second circle drawn 3 inside the outer one.
        if (flag(l, "init"))
            g.drawOval(x - R + 3, y - R + 3, 2 * R - 6, 2 * R - 6);
        // Committed takes precedence over urgent; only one letter is drawn, centred in the circle.
        String mark = flag(l, "committed") ? "C" : flag(l, "urgent") ? "U" : null;
        if (mark != null)
            g.drawString(mark, x - g.getFontMetrics().stringWidth(mark) / 2, y + 4);
        g.setColor(color(NAME_COL, state));
        g.drawString(text(l, "name"), x + R + 2, y - R);
        // The invariant and then the comments stack below and to the right, 14 apart; an empty or
        // hidden invariant lets the comments move up into its row.
        int line = y + R + 14;
        if (!text(l, "invariant").isEmpty() && (o == null || o.showInvariantLabels)) {
            g.setColor(INVARIANT_COL);
            g.drawString(text(l, "invariant"), x + R + 2, line);
            line += 14;
        }
        if (!text(l, "comments").isEmpty() && (o == null || o.showCommentsLabels)) {
            g.setColor(COMMENT_COL);
            g.drawString(text(l, "comments"), x + R + 2, line);
        }
    }

    private static void paintEdge(Graphics2D g, Edge e, ViewOptions o, int state) {
        List<Point> pts = points(e);
        if (pts == null)
            return;
        Node s = e.getSource();
        Object t = e.getPropertyValue("target");
        Color c = color(EDGE_COL, state);
        g.setColor(c);
        int n = pts.size();
        Point a = pts.get(0), b = pts.get(1);
        // Ends at a location are pulled back by R along the first or last segment so the line
        // meets the circle's edge, not its centre; ends at a branch point stay at the centre.
        if (s instanceof Location)
            a = clip(b, a, R);
        Point end = pts.get(n - 1), before = pts.get(n - 2);
        if (t instanceof Location)
            end = clip(before, end, R);
        Point prev = a;
        for (int i = 1; i < n; i++) {
            Point p = i == n - 1 ? end : pts.get(i);
            g.drawLine(prev.x, prev.y, p.x, p.y);
            prev = p;
        }
        // Nail handles are drawn only when the edge is selected.
        for (int i = 1; i < n - 1; i++)
            if ((state & 4) != 0)
                g.fillRect(pts.get(i).x - 2, pts.get(i).y - 2, 5, 5);
        // The arrowhead is a triangle from the end point to two points 10 back along the last
        // segment, 0.4 radians to either side of it.
        double ang = Math.atan2(end.y - before.y, end.x - before.x);
        int[] xs = { end.x, (int) (end.x - 10 * Math.cos(ang - 0.4)), (int) (end.x - 10 * Math.cos(ang + 0.4)) };
        int[] ys = { end.y, (int) (end.y - 10 * Math.sin(ang - 0.4)), (int) (end.y - 10 * Math.sin(ang + 0.4)) };
        g.fillPolygon(xs, ys, 3);
        // Labels stack at the middle of the middle segment.
        Point anchor = labelAnchor(pts);
        int lx = anchor.x, ly = anchor.y;
        List<Color> lineCols = new ArrayList<>();
        List<String> lines = labelLines(e, o, lineCols);
        // Moves the first row up by half the stack height so the rows centre on the anchor: 3 rows
        // shift it up 14, and 2 rows shift it up 7 after integer division.
        ly -= 14 * (lines.size() - 1) / 2;
        for (int i = 0; i < lines.size(); i++) {
            g.setColor(lineCols.get(i));
            g.drawString(lines.get(i), lx, ly + 14 * i);
        }
    }

    // The rows of the edge's labels that the options show; each row's colour goes to lineCols.
    static List<String> labelLines(Edge e, ViewOptions o, List<Color> lineCols) {
        // Flags for select, guard, synchronisation and assignment, in EDGE_LABELS order; null
        // options show them all.
        boolean[] shown = { o == null || o.showSelectionLabels, o == null || o.showGuardLabels,
                o == null || o.showSyncLabels, o == null || o.showUpdateLabels };
        Color[] cols = { SELECT_COL, GUARD_COL, SYNC_COL, UPDATE_COL };
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < EDGE_LABELS.length; i++) {
            String text = text(e, EDGE_LABELS[i]);
            if (!text.isEmpty() && shown[i]) {
                // A label of several lines takes one row each.
                for (String line : text.split("\n")) {
                    lines.add(line);
                    lineCols.add(cols[i]);
                }
            }
        }
        // Comments take a single row even when they contain line breaks.
        if (!text(e, "comments").isEmpty() && (o == null || o.showCommentsLabels)) {
            lines.add(text(e, "comments"));
            lineCols.add(COMMENT_COL);
        }
        return lines;
    }

    // Where an edge's labels start: just right of the middle of its middle segment, or of its
    // middle nail when it has an odd number of nails.
    static Point labelAnchor(List<Point> pts) {
        int n = pts.size();
        // For n points, m1 and m2 are the middle points: n = 2 gives the two ends, n = 3 gives the
        // single nail twice, and n = 4 gives the two nails.
        Point m1 = pts.get((n - 1) / 2), m2 = pts.get(n / 2);
        // The anchor is shifted 4 right and 4 up from that midpoint.
        return new Point((m1.x + m2.x) / 2 + 4, (m1.y + m2.y) / 2 - 4);
    }

    // The point at distance r from p towards from.
    private static Point clip(Point from, Point p, int r) {
        double d = from.distance(p);
        // A point closer than r is returned unchanged.
        if (d < r)
            return p;
        // For example, from (0, 0), p (30, 40) and r 10 give d = 50, so the result is (30 - 6, 40
        // - 8) = (24, 32).
        return new Point((int) Math.round(p.x + (from.x - p.x) * r / d), (int) Math.round(p.y + (from.y - p.y) * r / d));
    }

    // ---- hit testing

    /** The location or branch point at p, else the edge near p, else null. */
    Element elementAt(Point p) {
        // Nodes are tried first, from the last table entry back, so a node wins over an edge
        // beneath it, and among overlapping nodes the later entry wins.
        for (int i = elements.size - 1; i >= 0; i--) {
            Object o = elements.objects[i];
            if (!(o instanceof Edge) && p.distance(((Element) o).getX(), ((Element) o).getY()) <= R)
                return (Element) o;
        }
        for (int i = 0; i < elements.size; i++) {
            Object o = elements.objects[i];
            if (o instanceof Edge) {
                List<Point> pts = points((Edge) o);
                // An edge counts as hit within 4 model units of any of its segments.
                for (int k = 0; pts != null && k + 1 < pts.size(); k++)
                    if (Line2D.ptSegDist(pts.get(k).x, pts.get(k).y, pts.get(k + 1).x, pts.get(k + 1).y, p.x, p.y) <= 4)
                        return (Element) o;
                // Its drawn labels: a box right of the anchor.
                Point a = pts == null || labelLines((Edge) o, options(), new ArrayList<>()).isEmpty() ? null : labelAnchor(pts);
                // The label box is 80 wide from the anchor and reaches 20 above and below it,
                // whatever the real text width.
                if (a != null && p.x >= a.x && p.x <= a.x + 80 && Math.abs(p.y - a.y) <= 20)
                    return (Element) o;
            }
        }
        return null;
    }

    // Index of the nail of edge near p, or -1.
    static int nailAt(Edge edge, Point p) {
        Object nails = edge.getPropertyValue("nails");
        if (!(nails instanceof List))
            return -1;
        List list = (List) nails;
        // The first nail within 5 units wins.
        for (int i = 0; i < list.size(); i++)
            if (p.distance((Point) list.get(i)) <= 5)
                return i;
        return -1;
    }

    void select(Element e, boolean only) {
        if (only)
            selected.clear();
        if (e != null)
            selected.add(e);
        // rebuild applies the changed selection to the table's flags.
        rebuild();
    }

    public void selectAll() {
        selected.clear();
        for (int i = 0; i < elements.size; i++)
            selected.add((Element) elements.objects[i]);
        rebuild();
    }

    /** Deletes the selection; a deleted location or branch point takes its edges with it. */
    public void deleteSelection() {
        if (!(template instanceof Template) || selected.isEmpty())
            return;
        // Runs as one undo step, then empties the selection.
        execute(deleteCommand((Template) template, selected));
        selected.clear();
    }

    /** One undo step removing the given elements and every edge that touches a removed node. */
    static CompoundCommand deleteCommand(Template t, Set<Element> gone) {
        CompoundCommand c = new CompoundCommand();
        // Edges go into the compound before any node, so each edge that touches a removed node is
        // removed ahead of that node.
        for (Node n = t.getFirst(); n != null; n = n.getNext())
            if (n instanceof Edge && (gone.contains(n) || gone.contains(n.getPropertyValue("source"))
                    || gone.contains(n.getPropertyValue("target"))))
                c.add(new RemoveNode(t, n));
        for (Node n = t.getFirst(); n != null; n = n.getNext())
            if (!(n instanceof Edge) && gone.contains(n))
                c.add(new RemoveNode(t, n));
        return c;
    }

    void copySelection() {
        // Nodes are listed first, then only the edges whose two ends are both in the copy. paste
        // relies on this order, because it maps an edge's ends to copies made earlier in the list.
        List<Element> copy = new ArrayList<>();
        for (Element e : selected)
            if (!(e instanceof Edge))
                copy.add(e);
        for (Element e : selected)
            if (e instanceof Edge && copy.contains(e.getPropertyValue("source")) && copy.contains(e.getPropertyValue("target")))
                copy.add(e);
        // The clipboard is static, so every editor instance shares it.
        clipboard = copy;
    }

    /** Inserts copies of the copied elements, moved by one grid step, and selects them. */
    void paste() {
        if (!(template instanceof Template) || clipboard.isEmpty())
            return;
        Template t = (Template) template;
        // Maps each original to its copy by identity; edge ends are looked up here.
        Map<Element, Node> made = new IdentityHashMap<>();
        CompoundCommand c = new CompoundCommand();
        // The offset is at least 16: a grid of 10 moves the copies by 16, and a grid of 20 moves
        // them by 20.
        int d = Math.max(gridSize, 16);
        for (Element e : clipboard) {
            Node n = e instanceof Location ? t.createLocation() : e instanceof BranchPoint ? t.createBranchPoint() : t.createEdge();
            for (String name : e.getPropertyNames()) {
                // Properties whose names start with "#" and values not set on the element itself
                // are not copied.
                if (name.startsWith("#") || !e.isPropertyLocal(name))
                    continue;
                // A copy is never initial. Element-valued properties (an edge's source and target)
                // are mapped to their copies, and nails are shifted like the nodes.
                Object v = e.getPropertyValue(name);
                if (name.equals("init"))
                    v = Boolean.FALSE;
                else if (name.equals("x"))
                    v = e.getX() + d;
                else if (name.equals("y"))
                    v = e.getY() + d;
                else if (v instanceof Element)
                    v = made.get(v);
                else if (name.equals("nails")) {
                    List<Point> nails = new ArrayList<>();
                    for (Object p : (List) v)
                        nails.add(new Point(((Point) p).x + d, ((Point) p).y + d));
                    v = nails;
                }
                n.setProperty(name, v);
            }
            made.put(e, n);
            c.add(new InsertNodeCommand(t, n));
        }
        execute(c);
        selected.clear();
        selected.addAll(made.values());
        // The copies become the clipboard, so pasting again offsets from them: a second paste
        // lands 2·d away from the originals.
        clipboard = new ArrayList<>(made.values());
        rebuild();
    }

    /** Moves every location, branch point and nail to the nearest grid point, as one step. */
    public void snapAll() {
        if (!(template instanceof Template))
            return;
        CompoundCommand c = new CompoundCommand();
        for (Node n = template.getFirst(); n != null; n = n.getNext()) {
            if (n instanceof Edge) {
                Object nails = n.getPropertyValue("nails");
                if (nails instanceof List) {
                    List<Point> moved = new ArrayList<>();
                    for (Object p : (List) nails)
                        moved.add(new Point(snap(((Point) p).x, gridSize), snap(((Point) p).y, gridSize)));
                    // Only changed values produce commands, and nothing is executed when
                    // everything is already on the grid.
                    if (!moved.equals(nails))
                        c.add(new SetProperty(n, "nails", moved));
                }
            } else {
                if (snap(n.getX(), gridSize) != n.getX())
                    c.add(new SetProperty(n, "x", snap(n.getX(), gridSize)));
                if (snap(n.getY(), gridSize) != n.getY())
                    c.add(new SetProperty(n, "y", snap(n.getY(), gridSize)));
            }
        }
        if (!c.getCommands().isEmpty())
            execute(c);
    }

    // ---- label editing

    /** Asks for a location's or edge's labels and applies the changes as one step. */
    void editLabels(Element e) {
        // Locations have name, invariant and comment fields and three flags; edges have their four
        // label fields plus comments and no flags.
        String[] names = e instanceof Location ? new String[] { "name", "invariant", "comments" }
                : new String[] { "select", "guard", "synchronisation", "assignment", "comments" };
        String[] flags = e instanceof Location ? new String[] { "init", "committed", "urgent" } : new String[0];
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        JTextField[] fields = new JTextField[names.length];
        for (int i = 0; i < names.length; i++) {
            panel.add(new JLabel(names[i]));
            panel.add(fields[i] = new JTextField(text(e, names[i]), 20));
        }
        JCheckBox[] boxes = new JCheckBox[flags.length];
        for (int i = 0; i < flags.length; i++) {
            panel.add(new JLabel(flags[i]));
            panel.add(boxes[i] = new JCheckBox("", flag(e, flags[i])));
        }
        if (JOptionPane.showConfirmDialog(this, panel, e instanceof Location ? "Location" : "Edge",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            return;
        CompoundCommand c = new CompoundCommand();
        // Only fields whose text differs from the current value produce commands, so an OK with no
        // changes executes nothing.
        for (int i = 0; i < names.length; i++)
            if (!fields[i].getText().equals(text(e, names[i])))
                c.add(new SetProperty(e, names[i], fields[i].getText()));
        for (int i = 0; i < flags.length; i++) {
            if (boxes[i].isSelected() == flag(e, flags[i]))
                continue;
            c.add(new SetProperty(e, flags[i], boxes[i].isSelected()));
            // One initial location per template.
            if (flags[i].equals("init") && boxes[i].isSelected())
                for (Node n = template.getFirst(); n != null; n = n.getNext())
                    if (n != e && n instanceof Location && flag(n, "init"))
                        c.add(new SetProperty(n, "init", Boolean.FALSE));
        }
        if (!c.getCommands().isEmpty())
            execute(c);
    }

    /**
     * Translates presses, moves, drags and releases into tool actions, using the mouse-state
     * fields of the editor.
     */
    private final class Mouse extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            requestFocusInWindow();
            // Any press clears the highlight.
            if (highlight >= 0)
                setHighlight(-1);
            if (!(template instanceof Template))
                return;
            Template t = (Template) template;
            Point p = toModel(e);
            Element hit = elementAt(p);
            String tool = tab.getActiveTool().getToolId();
            pressPoint = p;
            dragPoint = p;
            // A double click on a location or an edge opens the label dialog whatever the tool;
            // branch points have no labels.
            if (e.getClickCount() == 2 && hit != null && !(hit instanceof BranchPoint)) {
                editLabels(hit);
                return;
            }
            switch (tool) {
            case "location-tool":
            case "branchpoint-tool":
                // Clicking on an existing element creates nothing.
                if (hit == null) {
                    Node n = tool.equals("location-tool") ? t.createLocation() : t.createBranchPoint();
                    n.setProperty("x", grid(p.x));
                    n.setProperty("y", grid(p.y));
                    execute(new InsertNodeCommand(t, n));
                }
                return;
            case "transition-tool":
                // The right button drops the edge in progress.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    edgeSource = null;
                    edgeNails.clear();
                } else if (edgeSource == null) {
                    if (hit instanceof Location || hit instanceof BranchPoint)
                        edgeSource = (Node) hit;
                } else if (hit instanceof Location || hit instanceof BranchPoint) {
                    Edge edge = t.createEdge();
                    edge.setProperty("source", edgeSource);
                    edge.setProperty("target", hit);
                    if (!edgeNails.isEmpty())
                        edge.setProperty("nails", new ArrayList<>(edgeNails));
                    edgeSource = null;
                    edgeNails.clear();
                    execute(new InsertNodeCommand(t, edge));
                } else {
                    edgeNails.add(new Point(grid(p.x), grid(p.y)));
                }
                repaint();
                return;
            case "nail-tool":
                // The new nail goes into the segment nearest the click, snapped to the grid.
                if (hit instanceof Edge)
                    execute(new SetProperty(hit, "nails", withNail((Edge) hit, new Point(grid(p.x), grid(p.y)))));
                return;
            default:
                break;
            }
            // Select tool: a nail of an edge, an element, or a selection band.
            for (Element s : hit instanceof Edge ? List.of(hit) : selected)
                if (s instanceof Edge && nailAt((Edge) s, p) >= 0) {
                    nailEdge = (Edge) s;
                    nailIndex = nailAt(nailEdge, p);
                    nailOrigin = new ArrayList((List) s.getPropertyValue("nails"));
                    return;
                }
            if (hit == null) {
                // Shift keeps the old selection, and the band's elements are added to it.
                if (!e.isShiftDown())
                    selected.clear();
                band = new Rectangle2D.Double(p.x, p.y, 0, 0);
                rebuild();
                return;
            }
            // Shift on a selected element removes it from the selection.
            if (e.isShiftDown() && selected.contains(hit)) {
                selected.remove(hit);
                rebuild();
                return;
            }
            // The selection is replaced only for a plain click on an unselected element; a plain
            // click on a selected one keeps the whole selection so it can be dragged together.
            select(hit, !e.isShiftDown() && !selected.contains(hit));
            // Start positions are taken after the selection changes, so the drag moves the new
            // selection.
            moveOrigins = origins(t, selected);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            if (edgeSource != null) {
                dragPoint = toModel(e);
                repaint();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            dragging = true;
            Point p = toModel(e);
            dragPoint = p;
            if (band != null) {
                // The band is normalised so it stays valid when dragged up or to the left of the
                // press point.
                band = new Rectangle2D.Double(Math.min(p.x, pressPoint.x), Math.min(p.y, pressPoint.y),
                        Math.abs(p.x - pressPoint.x), Math.abs(p.y - pressPoint.y));
                repaint();
            } else if (nailEdge != null) {
                List nails = new ArrayList(nailOrigin);
                nails.set(nailIndex, new Point(grid(p.x), grid(p.y)));
                // Set straight on the model without a command, always from the start nails, so
                // each drag event replaces one nail relative to where the drag began.
                nailEdge.setProperty("nails", nails);
            } else if (moveOrigins != null) {
                // The offset from the press point is snapped, not the positions, so nodes that are
                // off the grid stay off it by the same amount.
                int dx = grid(p.x - pressPoint.x), dy = grid(p.y - pressPoint.y);
                moveTo(dx, dy);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            dragging = false;
            if (band != null) {
                for (int i = 0; i < elements.size; i++) {
                    double[] c = elements.coords;
                    // coords holds four values per entry (min x, min y, max x, max y, as setBounds
                    // gives them); only entries with both corners inside the band are added.
                    if (band.contains(c[4 * i], c[4 * i + 1]) && band.contains(c[4 * i + 2], c[4 * i + 3]))
                        selected.add((Element) elements.objects[i]);
                }
                band = null;
                rebuild();
            } else if (nailEdge != null) {
                Object now = nailEdge.getPropertyValue("nails");
                // The start nails are put back first, so the executed command starts from the
                // value the drag began with; no step is recorded when the nails end where they
                // started.
                nailEdge.setProperty("nails", nailOrigin);
                if (!nailOrigin.equals(now))
                    execute(new SetProperty(nailEdge, "nails", now));
                nailEdge = null;
            } else if (moveOrigins != null) {
                Point p = toModel(e);
                int dx = grid(p.x - pressPoint.x), dy = grid(p.y - pressPoint.y);
                // Everything returns to its origin before the real command runs, and a zero offset
                // records nothing.
                moveTo(0, 0);
                if (dx != 0 || dy != 0)
                    execute(moveCommand(moveOrigins, dx, dy));
                moveOrigins = null;
            }
        }
    }

    // Shows the move live, without undo steps.
    private void moveTo(int dx, int dy) {
        // Runs the commands directly rather than through execute, so intermediate positions leave
        // no undo step.
        moveCommand(moveOrigins, dx, dy).execute();
    }

    /**
     * Start positions of what a drag of the selection moves: each selected node, and the nails of
     * each selected edge and of each edge between two selected nodes.
     */
    static Map<Element, Object> origins(Template t, Set<Element> selected) {
        Map<Element, Object> origins = new IdentityHashMap<>();
        for (Element s : selected)
            if (!(s instanceof Edge))
                origins.put(s, new Point(s.getX(), s.getY()));
        for (Node n = t.getFirst(); n != null; n = n.getNext())
            if (n instanceof Edge && n.getPropertyValue("nails") instanceof List && (selected.contains(n)
                    || selected.contains(n.getPropertyValue("source")) && selected.contains(n.getPropertyValue("target"))))
                origins.put(n, new ArrayList((List) n.getPropertyValue("nails")));
        return origins;
    }

    /** Moves nodes and nails from their origins by (dx, dy). */
    static CompoundCommand moveCommand(Map<Element, Object> origins, int dx, int dy) {
        CompoundCommand c = new CompoundCommand();
        for (Map.Entry<Element, Object> en : origins.entrySet()) {
            Element s = en.getKey();
            if (en.getValue() instanceof Point) {
                // A node at (100, 50) moved by dx 20 and dy -10 is set to (120, 40); a nail list
                // is rebuilt with each point shifted the same way.
                Point o = (Point) en.getValue();
                c.add(new SetProperty(s, "x", o.x + dx));
                c.add(new SetProperty(s, "y", o.y + dy));
            } else {
                List<Point> nails = new ArrayList<>();
                for (Object p : (List) en.getValue())
                    nails.add(new Point(((Point) p).x + dx, ((Point) p).y + dy));
                c.add(new SetProperty(s, "nails", nails));
            }
        }
        return c;
    }

    /** The edge's nails with p inserted into the segment nearest to it. */
    static List<Point> withNail(Edge edge, Point p) {
        List<Point> pts = points(edge);
        // The inner points of the path; for a self-loop without nails these are the two made-up
        // corners, which the next step discards.
        List<Point> nails = new ArrayList<>(pts.subList(1, pts.size() - 1));
        if (edge.getPropertyValue("nails") == null)
            nails.clear();
        int best = 0;
        double bestDist = Double.MAX_VALUE;
        List<Point> all = new ArrayList<>();
        all.add(pts.get(0));
        all.addAll(nails);
        all.add(pts.get(pts.size() - 1));
        // Segment k runs from all[k] to all[k+1], and all[k+1] is nails[k], so inserting at k
        // places p between that segment's ends: with nails [A, B] and the segment A-B nearest, k
        // is 1 and the result is [A, p, B].
        for (int k = 0; k + 1 < all.size(); k++) {
            double d = Line2D.ptSegDist(all.get(k).x, all.get(k).y, all.get(k + 1).x, all.get(k + 1).y, p.x, p.y);
            if (d < bestDist) {
                bestDist = d;
                best = k;
            }
        }
        nails.add(best, p);
        return nails;
    }

    // ---- zoom

    void setZoomFactor(double z) {
        // The zoom is clamped to the range 0.1 to 8.
        zoom = Math.max(0.1, Math.min(8.0, z));
        updateBounds();
        // The preferred size is the model extent times the zoom, so scroll panes follow the
        // drawing.
        setPreferredSize(new Dimension((int) ((maxX - minX) * zoom), (int) ((maxY - minY) * zoom)));
        revalidate();
        repaint();
    }

    /** The zoom that fits the drawing into the given size. */
    void zoomToFit(Dimension view) {
        Rectangle2D b = visibleBounds(elements);
        // Nothing visible leaves the zoom unchanged.
        if (b == null)
            return;
        minX = b.getMinX() - 40;
        minY = b.getMinY() - 40;
        maxX = b.getMaxX() + 40;
        maxY = b.getMaxY() + 40;
        // A margin of 40 goes on each side and the zoom is capped at 2: a 400 by 200 drawing
        // becomes 480 by 280, and in a 960 by 420 view this gives min(2, 2, 1.5) = 1.5.
        setZoomFactor(Math.min(2.0, Math.min(view.width / (maxX - minX), view.height / (maxY - minY))));
    }

    // Command-line export: format and properties given directly.
    public static void export(Template template, OutputStream stream, FileFormat format,
            UserProperties properties, ViewOptions options, Translator translator, double scale) {
        Rectangle2D bounds = pictureBounds(template);
        // The picture is sized from the bounds times the scale.
        draw(ExportDialog.createGraphics(stream, pictureSize(bounds, scale), properties), template, options, bounds, scale);
    }

    // Export from the editor: format and properties come from the dialog unless given.
    public static void write(Template template, OutputStream stream, ExportDialog dialog,
            UserProperties properties, ViewOptions options, Translator translator, Object context) {
        Rectangle2D bounds = pictureBounds(template);
        Dimension size = pictureSize(bounds, 1.0);
        // Given properties bypass the dialog and use the static graphics factory.
        draw(properties == null ? dialog.createGraphics(stream, size) : ExportDialog.createGraphics(stream, size, properties),
                template, options, bounds, 1.0);
    }

    // Paints the template as the editor does, the bounds' corner at the picture's origin.
    private static void draw(VectorGraphics g, Template template, ViewOptions options, Rectangle2D bounds, double scale) {
        // Painting is bracketed by startExport and endExport, with the bounds' corner moved to the
        // origin after scaling.
        g.startExport();
        g.scale(scale, scale);
        g.translate(-bounds.getMinX(), -bounds.getMinY());
        // No table is passed, so selection and highlight colours never appear in exports.
        paintTemplate(g, template, options, null);
        g.endExport();
    }

    /**
     * What paintTemplate covers: the nodes, the edges, the labels right of them (in the painting
     * font), and the editor's margin of 40 around it all.
     */
    static Rectangle2D pictureBounds(Template template) {
        Font font = PrototypeDocument.FONT.deriveFont(12f);
        // Text widths are measured with the painting font and no transform.
        FontRenderContext frc = new FontRenderContext(null, true, true);
        Rectangle2D b = null;
        for (Node n = template.getFirst(); n != null; n = n.getNext()) {
            Rectangle2D r;
            if (n instanceof Edge) {
                List<Point> pts = points((Edge) n);
                if (pts == null)
                    continue;
                r = new Rectangle2D.Double(pts.get(0).x, pts.get(0).y, 0, 0);
                for (Point p : pts)
                    r.add(p);
                Point a = labelAnchor(pts);
                // The width is that of the widest single label value, measured as one string even
                // when the value holds line breaks.
                double w = font.getStringBounds(text(n, "comments"), frc).getWidth();
                for (String name : EDGE_LABELS)
                    w = Math.max(w, font.getStringBounds(text(n, name), frc).getWidth());
                // Only the labels' width is added, at the anchor's height, extending the box to
                // the right.
                r.add(a.x + w, a.y);
            } else {
                r = new Rectangle2D.Double(n.getX() - R, n.getY() - R, 2 * R, 2 * R);
                if (n instanceof Location) {
                    double w = 0;
                    for (String name : new String[] { "name", "invariant", "comments" })
                        w = Math.max(w, font.getStringBounds(text(n, name), frc).getWidth());
                    // Location labels start R + 2 right of the centre, as paintLocation draws
                    // them.
                    r.add(n.getX() + R + 2 + w, n.getY());
                }
            }
            if (b == null)
                b = r;
            else
                b.add(r);
        }
        // An empty template yields an 80 by 80 box from (-40, -40) once the margin is added.
        if (b == null)
            b = new Rectangle2D.Double();
        return new Rectangle2D.Double(b.getX() - 40, b.getY() - 40, b.getWidth() + 80, b.getHeight() + 80);
    }
}
