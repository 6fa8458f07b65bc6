/*
 * Edits live sequence chart templates on a canvas and draws them for picture export. Geometry is
 * derived from the model each time: bottom finds where instance lines end, bounds turns each
 * element into a rectangle, and fill loads those rectangles into the ElementTable that rebuild,
 * hit testing and paintLsc read. The Mouse listener acts on the active tool's id. Creation tools
 * insert elements through add. The select tool picks an element on press, moves it live while
 * dragging and commits one grid-snapped undoable move on release. pressPoint, dragPoint, pressed
 * and origin carry the gesture between press, drag and release, and are cleared on release.
 */
package unnamed;

import com.talvitec.model.core2.CompoundCommand;
import com.talvitec.model.core2.Constants;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.InsertNodeCommand;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.PrototypeDocument;
import com.talvitec.model.core2.lsc.LscConstants;
import com.talvitec.model.core2.lsc.LscElement;
import com.talvitec.model.core2.lsc.LscTemplate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.util.Arrays;

import javax.swing.JOptionPane;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsbase.util.UserProperties;

/** The drawing editor of an LSC template, and its picture export. */
public class LscDrawingEditor extends DrawingEditor implements Constants, LscConstants {
    /**
     * Supplies the active tool, whose id steers both the mouse handling and the drag preview.
     */
    private final EditorTab tab;
    /**
     * The one selected element, or null; rebuild drops it once it is no longer in the template.
     */
    Element selected;
    /**
     * Model-space points of the current press and of the latest drag; both are null between
     * gestures, which turns the drag preview off.
     */
    private Point pressPoint, dragPoint;
    /**
     * The instance line under the press point, which becomes the source of updates, messages and
     * conditions.
     */
    private LscElement pressed;
    /**
     * The selected element's x, y, x2 and y2 at press time; moves are offsets from these, and null
     * means no move is under way.
     */
    private int[] origin;

    public LscDrawingEditor(EditorTab tab) {
        this.tab = tab;
        setUp(LscElementKind.values(), new Mouse());
    }

    /** Shows the given LSC template of the document (null for none). */
    public void setTemplate(Document document, LscTemplate template) {
        // The selection survives only when the same template is shown again.
        if (this.template != template)
            selected = null;
        showTemplate(document, template);
    }

    @Override
    void listen(Document doc, boolean add) {
        // The LSC template is reached through the prototype's "#lscTemplate" property; without a
        // prototype or that template, nothing is registered.
        Element t = doc.getPrototype() == null ? null : (Element) doc.getPrototype().getPropertyValue("#lscTemplate");
        if (t == null)
            return;
        // Adding and removing walk the same per-type elements and the template itself, so a later
        // remove undoes an earlier add exactly.
        for (String type : LscTemplate.TYPES) {
            Element e = (Element) t.getPropertyValue("#" + type);
            if (add)
                e.addListener(modelListener);
            else
                e.removeListener(modelListener);
        }
        if (add)
            t.addListener(modelListener);
        else
            t.removeListener(modelListener);
    }

    @Override
    void rebuild() {
        // The table is built anew on every rebuild and the highlight is reset, because indices
        // from the old table no longer apply.
        elements = newTable(LscElementKind.values());
        highlight = -1;
        if (template instanceof LscTemplate) {
            fill(elements, (LscTemplate) template);
            // A selected element that is no longer in the template (indexOf < 0) is dropped before
            // its flag is set.
            if (selected != null && template.indexOf((Node) selected) < 0)
                selected = null;
            if (selected != null)
                elements.setFlag(indexOf(selected), true, 4);
        }
        updateBounds();
        repaint();
    }

    int indexOf(Element e) {
        // Elements that are not LSC elements give -1, the same as not found.
        return e instanceof LscElement ? elements.indexOf(e, kindOf((LscElement) e)) : -1;
    }

    static LscElementKind kindOf(LscElement e) {
        // The kind is taken at the position of the element's type in LscTemplate.TYPES, so the two
        // arrays must keep the same order; an unknown type gives index -1 and throws.
        return LscElementKind.values()[Arrays.asList(LscTemplate.TYPES).indexOf(e.getType())];
    }

    /** Adds every element with its bounds; instances go first so that the others are hit first. */
    static void fill(ElementTable table, LscTemplate t) {
        // Every instance line reaches this same bottom, computed once per fill.
        int bottom = bottom(t);
        for (Node n = t.getFirst(); n != null; n = n.getNext()) {
            Rectangle r = bounds((LscElement) n, bottom);
            // Elements whose joined instance is missing stay out of the table, so they can be
            // neither hit nor flagged.
            if (r == null)
                continue;
            int i = table.add(n, kindOf((LscElement) n), LscTemplate.isType(n, "instance") ? 1 : 5);
            // elementAt reads these four values back from coords as left, top, right and bottom.
            table.setBounds(i, r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
            table.setVisible(i, true);
        }
    }

    /** Where the instance lines end: 40 below the lowest element. */
    static int bottom(LscTemplate t) {
        int b = 0;
        // Each element counts with its box height below its y, and a prechart also with a locally
        // set y2; with boxes at y 60 and 140, b is 140 + LSC_BOX_H.
        for (Node n = t.getFirst(); n != null; n = n.getNext())
            b = Math.max(b, Math.max(n.getY() + LSC_BOX_H, n.isPropertyLocal("y2") ? (Integer) n.getPropertyValue("y2") : 0));
        return b + 40;
    }

    private static int x2(Element e) {
        Object v = e.getPropertyValue("x2");
        // Falls back to x when no Integer x2 is set, which gives a zero width in bounds.
        return v instanceof Integer ? (Integer) v : e.getX();
    }

    private static int y2(Element e) {
        Object v = e.getPropertyValue("y2");
        return v instanceof Integer ? (Integer) v : e.getY();
    }

    /** The element's area, or null when an instance it joins is missing. */
    static Rectangle bounds(LscElement e, int bottom) {
        Element s = (Element) e.getPropertyValue("source"), t = (Element) e.getPropertyValue("target");
        int y = e.getY();
        switch (e.getType()) {
        case "instance":
            // An instance spans from the top of its name box down to the shared bottom, centred on
            // its x.
            return new Rectangle(e.getX() - LSC_BOX_W / 2, y, LSC_BOX_W, bottom - y);
        case "update":
            // An update sits on its source line, 20 high and centred on its y.
            return s == null ? null : new Rectangle(s.getX() - LSC_BOX_W / 2, y - 10, LSC_BOX_W, 20);
        case "prechart":
            // Min and abs let a prechart be given from any corner; for example, x 200 and x2 80
            // give left 80 and width 120.
            return new Rectangle(Math.min(e.getX(), x2(e)), Math.min(y, y2(e)), Math.abs(x2(e) - e.getX()), Math.abs(y2(e) - y));
        default:
            if (s == null || t == null)
                return null;
            // A condition reaches LSC_BOX_W / 2 - 4 past both lines and spans y - 12 to y + 12. A
            // message spans exactly line to line, from y - 16 to y + 8, which leaves room for its
            // label above.
            int w = e.getType().equals("condition") ? LSC_BOX_W / 2 - 4 : 0;
            int h = e.getType().equals("condition") ? 12 : 8;
            return new Rectangle(Math.min(s.getX(), t.getX()) - w, y - h - (w == 0 ? 8 : 0), Math.abs(s.getX() - t.getX()) + 2 * w, 2 * h + (w == 0 ? 8 : 0));
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Works on a copy so that the zoom and translation stay out of the caller's graphics;
        // dispose releases the copy.
        Graphics2D g2 = (Graphics2D) g.create();
        // Scaling then translating maps a model point p to zoom·(p - min), so the editor's min
        // corner lands at the origin.
        g2.scale(zoom, zoom);
        g2.translate(-minX, -minY);
        if (template instanceof LscTemplate)
            paintLsc(g2, (LscTemplate) template, elements);
        // The rubber band shows only during a gesture with a tool other than select-select-tool.
        // The prechart tool draws a rectangle; other tools draw a horizontal line from the pressed
        // instance at the press height.
        if (pressPoint != null && dragPoint != null && !"select-select-tool".equals(tab.getActiveTool().getToolId())) {
            g2.setColor(Color.GRAY);
            if ("prechart-tool".equals(tab.getActiveTool().getToolId()))
                g2.draw(new Rectangle(pressPoint).union(new Rectangle(dragPoint)));
            else if (pressed != null)
                g2.drawLine(pressed.getX(), pressPoint.y, dragPoint.x, pressPoint.y);
        }
        g2.dispose();
    }

    /**
     * Paints an LSC template in model coordinates: the editor, its picture and the scenario view
     * use this. The table (may be null) gives the selection and highlight flags.
     */
    public static void paintLsc(Graphics2D g, LscTemplate t, ElementTable table) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(PrototypeDocument.FONT.deriveFont(12f));
        Stroke plain = new BasicStroke(1.2f);
        int bottom = bottom(t);
        for (Node n = t.getFirst(); n != null; n = n.getNext()) {
            LscElement e = (LscElement) n;
            Rectangle r = bounds(e, bottom);
            if (r == null)
                continue;
            // Without a table, or for an element missing from it, the flags are 0 and the plain
            // line colour is used.
            int state = table == null || table.indexOf(e, kindOf(e)) < 0 ? 0 : table.getFlags(table.indexOf(e, kindOf(e)));
            // Bit 4 takes precedence over bit 1; bit 1 alone draws red.
            Color line = (state & 4) != 0 ? SELECTED_COL : (state & 1) != 0 ? Color.RED : LSC_LINE_COL;
            String label = TemplateDrawingEditor.text(e, e.getType().equals("instance") ? "name" : "label");
            // The plain stroke is set again for each element, because precharts switch to a dashed
            // one.
            g.setStroke(plain);
            int cx = (int) r.getCenterX(), y = e.getY();
            switch (e.getType()) {
            case "instance":
                g.setColor(line);
                // The line starts below the name box and ends in a 4-pixel bar at the shared
                // bottom.
                g.drawLine(cx, y + LSC_BOX_H, cx, bottom);
                g.fillRect(cx - LSC_BOX_W / 2, bottom - 4, LSC_BOX_W, 4);
                box(g, new Rectangle(r.x, y, LSC_BOX_W, LSC_BOX_H), LSC_BOX_COL, line, label);
                break;
            case "update":
                box(g, r, LSC_UPDATE_COL, line, label);
                break;
            case "condition": {
                // A hexagon with points at the left and right ends at height y and corners cut 8
                // in from each side.
                int[] xs = { r.x, r.x + 8, r.x + r.width - 8, r.x + r.width, r.x + r.width - 8, r.x + 8 };
                int[] ys = { y, r.y, r.y, y, r.y + r.height, r.y + r.height };
                g.setColor(LSC_CONDITION_COL);
                g.fillPolygon(xs, ys, 6);
                g.setColor(line);
                g.drawPolygon(xs, ys, 6);
                centre(g, label, cx, y);
                break;
            }
            case "prechart":
                g.setColor(line);
                // Dashes 6 on and 4 off mark the prechart frame.
                g.setStroke(new BasicStroke(1.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 4f }, 0f));
                g.drawRect(r.x, r.y, r.width, r.height);
                g.drawString(label, r.x + 4, r.y + 14);
                break;
            default: {
                // Source and target are set here, because bounds returned a rectangle for these
                // types only when both exist.
                int x1 = ((Element) e.getPropertyValue("source")).getX(), x2 = ((Element) e.getPropertyValue("target")).getX();
                // The arrow head points toward the target, and dir flips it for leftward arrows;
                // an equal x counts as rightward.
                int dir = x2 >= x1 ? 1 : -1;
                g.setColor(line);
                g.drawLine(x1, y, x2, y);
                g.fillPolygon(new int[] { x2, x2 - 10 * dir, x2 - 10 * dir }, new int[] { y, y - 4, y + 4 }, 3);
                centre(g, label, cx, y - 10);
            }
            }
        }
    }

    private static void box(Graphics2D g, Rectangle r, Color fill, Color line, String label) {
        g.setColor(fill);
        g.fill(r);
        g.setColor(line);
        g.draw(r);
        centre(g, label, (int) r.getCenterX(), (int) r.getCenterY());
    }

    // Draws text centred on (x, y).
    private static void centre(Graphics2D g, String text, int x, int y) {
        // Lowering the baseline by half the ascent puts the text's middle roughly on y.
        g.drawString(text, x - g.getFontMetrics().stringWidth(text) / 2, y + g.getFontMetrics().getAscent() / 2 - 1);
    }

    /** The topmost element whose area holds p; instance lines and precharts last. */
    Element elementAt(Point p) {
        Element found = null;
        // Each hit replaces the current one only with a higher rank, so a message inside a
        // prechart beats the prechart; among equal ranks the earlier entry stays.
        for (int i = 0; i < elements.size; i++) {
            double[] c = elements.coords;
            if (p.x >= c[4 * i] && p.x <= c[4 * i + 2] && p.y >= c[4 * i + 1] && p.y <= c[4 * i + 3]) {
                Element e = (Element) elements.objects[i];
                if (found == null || rank(e) > rank(found))
                    found = e;
            }
        }
        return found;
    }

    private static int rank(Element e) {
        return LscTemplate.isType(e, "prechart") ? 0 : LscTemplate.isType(e, "instance") ? 1 : 2;
    }

    /** The instance line nearest to x within half a name box, or null. */
    LscElement instanceAt(Point p) {
        // Takes the first instance in template order whose x lies within LSC_BOX_W / 2 of p.x; p.y
        // plays no part.
        for (Node n = template == null ? null : template.getFirst(); n != null; n = n.getNext())
            if (LscTemplate.isType(n, "instance") && Math.abs(n.getX() - p.x) <= LSC_BOX_W / 2)
                return (LscElement) n;
        return null;
    }

    /** Inserts a new element of the type with the given properties as one step. */
    LscElement add(String type, Object... pairs) {
        LscElement e = ((LscTemplate) template).create(type);
        // Properties come as name/value pairs; an odd count throws when the last name finds no
        // value.
        for (int i = 0; i < pairs.length; i += 2)
            e.setProperty((String) pairs[i], pairs[i + 1]);
        execute(new InsertNodeCommand(template, e));
        return e;
    }

    /** Removes the selected element, and with an instance line everything joined to it. */
    void deleteSelection() {
        if (selected == null)
            return;
        CompoundCommand c = new CompoundCommand();
        // Elements whose source or target is the selection go with it in one compound step, so no
        // message, condition or update is left joined to a removed instance.
        for (Node n = template.getFirst(); n != null; n = n.getNext())
            if (n == selected || n.getPropertyValue("source") == selected || n.getPropertyValue("target") == selected)
                c.add(new RemoveNode(template, n));
        selected = null;
        execute(c);
    }

    /** Asks for the name of an instance line or the label of another element. */
    void editLabel(Element e) {
        String name = LscTemplate.isType(e, "instance") ? "name" : "label";
        Object text = JOptionPane.showInputDialog(this, name, TemplateDrawingEditor.text(e, name));
        // Cancel (null) or unchanged text leaves both the model and the undo history alone.
        if (text != null && !text.equals(TemplateDrawingEditor.text(e, name)))
            execute(new SetProperty(e, name, text));
    }

    private final class Mouse extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            requestFocusInWindow();
            if (!(template instanceof LscTemplate))
                return;
            Point p = toModel(e);
            Element hit = elementAt(p);
            pressPoint = dragPoint = p;
            pressed = instanceAt(p);
            origin = null;
            // A double click on an element edits its text whatever the tool, and ends the press
            // handling.
            if (e.getClickCount() == 2 && hit != null) {
                editLabel(hit);
                return;
            }
            switch (tab.getActiveTool().getToolId()) {
            case "instanceline-tool":
                // New instances are numbered after the existing ones: with two instances present,
                // the new one is named "Instance3".
                int count = 1;
                for (Node n = template.getFirst(); n != null; n = n.getNext())
                    count += LscTemplate.isType(n, "instance") ? 1 : 0;
                add("instance", "name", "Instance" + count, "x", grid(p.x), "y", grid(p.y));
                break;
            case "update-tool":
                // An update needs an instance line under the press; elsewhere the press adds
                // nothing.
                if (pressed != null)
                    add("update", "source", pressed, "y", grid(p.y), "label", "");
                break;
            // These tools act on release, once the end point is known.
            case "message-tool":
            case "condition-tool":
            case "prechart-tool":
                break;
            default:
                selected = hit;
                // The start position is kept so that each drag step moves relative to it.
                if (hit != null)
                    origin = new int[] { hit.getX(), hit.getY(), x2(hit), y2(hit) };
                rebuild();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            dragging = true;
            dragPoint = toModel(e);
            // Each drag event moves the element from origin, not from its last position; these
            // live moves do not enter the undo history.
            if (origin != null)
                moveTo(dragPoint.x - pressPoint.x, dragPoint.y - pressPoint.y, false);
            repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            dragging = false;
            // A release with no recorded press, or while no LSC template is shown, does nothing.
            if (pressPoint == null || !(template instanceof LscTemplate))
                return;
            Point p = toModel(e);
            LscElement target = instanceAt(p);
            switch (tab.getActiveTool().getToolId()) {
            case "message-tool":
                // The message sits at the press height snapped to the grid, whatever the release
                // height; releasing on the same instance adds nothing.
                if (pressed != null && target != null && target != pressed)
                    add("message", "source", pressed, "target", target, "y", grid(pressPoint.y), "label", "m");
                break;
            case "condition-tool":
                // Unlike a message, a condition may start and end on the same instance.
                if (pressed != null && target != null)
                    add("condition", "source", pressed, "target", target, "y", grid(pressPoint.y), "label", "true");
                break;
            case "prechart-tool":
                // A drag under 8 units in either direction adds no prechart; the corners are
                // normalised so that x, y is the top left.
                if (Math.abs(p.x - pressPoint.x) >= 8 && Math.abs(p.y - pressPoint.y) >= 8)
                    add("prechart", "x", grid(Math.min(p.x, pressPoint.x)), "y", grid(Math.min(p.y, pressPoint.y)),
                            "x2", grid(Math.max(p.x, pressPoint.x)), "y2", grid(Math.max(p.y, pressPoint.y)), "label", "prechart");
                break;
            default:
                if (origin != null) {
                    int dx = grid(p.x - pressPoint.x), dy = grid(p.y - pressPoint.y);
                    // The live move is reset first, so the recorded step starts from the original
                    // position and undo returns there. The snapped offset is then applied as one
                    // step, or not at all when it snaps to zero.
                    moveTo(0, 0, false);
                    if (dx != 0 || dy != 0)
                        moveTo(dx, dy, true);
                }
            }
            pressPoint = dragPoint = null;
            pressed = null;
            origin = null;
            repaint();
        }
    }

    // Moves the selected element from its origin: live without undo, or as one step. Messages,
    // conditions and updates only move up and down.
    private void moveTo(int dx, int dy, boolean step) {
        Element s = selected;
        boolean free = LscTemplate.isType(s, "instance") || LscTemplate.isType(s, "prechart");
        CompoundCommand c = new CompoundCommand();
        if (free)
            c.add(new SetProperty(s, "x", origin[0] + dx));
        c.add(new SetProperty(s, "y", origin[1] + dy));
        if (LscTemplate.isType(s, "prechart")) {
            c.add(new SetProperty(s, "x2", origin[2] + dx));
            c.add(new SetProperty(s, "y2", origin[3] + dy));
        }
        // execute(c) records the move as one step, while c.execute() changes the model without an
        // undo entry.
        if (step)
            execute(c);
        else
            c.execute();
    }

    /** The picture's area: every element with the editor's margin of 40. */
    static Rectangle2D pictureBounds(LscTemplate template) {
        ElementTable table = newTable(LscElementKind.values());
        fill(table, template);
        // An empty template gives a zero rectangle at the origin, so the picture is 80 by 80
        // around it.
        Rectangle2D b = table.size == 0 ? new Rectangle2D.Double() : table.getBounds();
        return new Rectangle2D.Double(b.getX() - 40, b.getY() - 40, b.getWidth() + 80, b.getHeight() + 80);
    }

    /** Draws the template into a picture, the bounds' corner at the picture's origin. */
    static void draw(VectorGraphics g, LscTemplate template, Rectangle2D bounds, double scale) {
        g.startExport();
        g.scale(scale, scale);
        // Scaling before translating puts the bounds' corner at (0, 0) and scales everything about
        // it.
        g.translate(-bounds.getMinX(), -bounds.getMinY());
        // A null table draws every element unselected.
        paintLsc(g, template, null);
        g.endExport();
    }

    // Export from the editor: format and properties come from the dialog unless given.
    public static void writeLsc(LscTemplate template, OutputStream stream, ExportDialog dialog,
            UserProperties properties, Object context) {
        Rectangle2D bounds = pictureBounds(template);
        // Export always uses scale 1, both for the size and for the drawing.
        Dimension size = pictureSize(bounds, 1.0);
        // Properties that are passed in replace the dialog's own settings for the graphics.
        draw(properties == null ? dialog.createGraphics(stream, size) : ExportDialog.createGraphics(stream, size, properties),
                template, bounds, 1.0);
    }
}
