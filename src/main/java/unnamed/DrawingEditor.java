package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.Constants;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The drawing area of one template in the editor. Its element tables hold the drawn elements;
 * the drawing bounds only grow (see BoundsUpdater).
 */
public abstract class DrawingEditor extends JPanel {
    public AbstractTemplate template;
    public Object context;
    public ElementTable elements;
    Document document;
    boolean boundsPending;
    // While a drag lasts the origin stays, so that the dragged element keeps to the pointer.
    boolean dragging;
    double minX, minY, maxX, maxY;
    // Index into elements of the highlighted entry, or -1.
    int highlight = -1;
    double zoom = 1.0;
    int gridSize = 16;
    // Any change of the model shown redraws it.
    final AbstractEventListener modelListener = new AbstractEventListener() {
        @Override
        public void propertyChanged(Property source, String name, Object oldValue, Object newValue) {
            rebuild();
        }

        @Override
        public void afterInsertion(Node parent, Node node) {
            rebuild();
        }

        @Override
        public void afterMove(Node parent, Node node) {
            rebuild();
        }

        @Override
        public void afterRemoval(Node parent, Node node) {
            rebuild();
        }
    };

    /** An empty table whose entries' kinds are the given ones, by ordinal. */
    static ElementTable newTable(Enum[] values) {
        ElementTable table = new ElementTable() {
            @Override
            public Enum getKind(int i) {
                return kinds[flags[i] >>> 16];
            }
        };
        table.kinds = values;
        return table;
    }

    /** Sets up the canvas: its background, focus, a table of the given kinds, the mouse and the delete keys. */
    void setUp(Enum[] kinds, MouseAdapter mouse) {
        setBackground(Constants.PROCESS_FILL_COL);
        setFocusable(true);
        elements = newTable(kinds);
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        bind("DELETE", "delete", this::deleteSelection);
        bind("BACK_SPACE", "delete-back", this::deleteSelection);
    }

    abstract void deleteSelection();

    void bind(String key, String name, Runnable run) {
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key), name);
        getActionMap().put(name, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                run.run();
            }
        });
    }

    /** Shows the given template of the document (null for none); the subclass drops its selection first. */
    void showTemplate(Document document, AbstractTemplate template) {
        if (this.document != document) {
            if (this.document != null)
                listen(this.document, false);
            this.document = document;
            if (document != null)
                listen(document, true);
        }
        if (this.template != template)
            minX = minY = maxX = maxY = 0;
        this.template = template;
        rebuild();
    }

    /** Adds or removes modelListener on the document's prototypes of what this editor draws. */
    abstract void listen(Document doc, boolean add);

    /** Refills the element table from the template and repaints. */
    abstract void rebuild();

    /** The table of the template shown; other templates have none here. */
    public ElementTable tableFor(AbstractTemplate template) {
        return template != null && template == this.template ? elements : null;
    }

    public void beginUpdate() {
        boundsPending = true;
    }

    public void markDirty(int index) {
        boundsPending = true;
        repaint();
    }

    public void setHighlight(int index) {
        if (highlight >= 0 && elements != null && highlight < elements.size)
            elements.setHighlighted(highlight, false);
        highlight = index;
        if (index >= 0 && elements != null && index < elements.size)
            elements.setHighlighted(index, true);
        repaint();
    }

    /** Grows the drawing bounds to hold every visible entry and resizes the panel to match. */
    public void updateBounds() {
        boundsPending = false;
        if (elements == null || elements.size == 0)
            return;
        Rectangle2D b = visibleBounds(elements);
        if (b == null)
            return;
        if (!dragging) {
            minX = Math.min(minX, b.getMinX() - 40);
            minY = Math.min(minY, b.getMinY() - 40);
        }
        maxX = Math.max(maxX, b.getMaxX() + 40);
        maxY = Math.max(maxY, b.getMaxY() + 40);
        setPreferredSize(new Dimension((int) ((maxX - minX) * zoom), (int) ((maxY - minY) * zoom)));
        revalidate();
    }

    /** Union of the visible entries' bounds, or null when none is visible. */
    static Rectangle2D visibleBounds(ElementTable table) {
        for (int i = 0; i < table.size; i++)
            if ((table.getFlags(i) & 8) != 0)
                return table.getBounds();
        return null;
    }

    Point toModel(MouseEvent e) {
        return new Point((int) Math.round(e.getX() / zoom + minX), (int) Math.round(e.getY() / zoom + minY));
    }

    int grid(int v) {
        com.talvitec.gui.ViewOptions o = TemplateDrawingEditor.options();
        return o == null || o.snapToGrid ? snap(v, gridSize) : v;
    }

    void execute(Command c) {
        if (document != null)
            document.getCommandManager().execute(c);
    }

    static Dimension pictureSize(Rectangle2D bounds, double scale) {
        return new Dimension((int) Math.ceil(bounds.getWidth() * scale), (int) Math.ceil(bounds.getHeight() * scale));
    }

    /** v rounded to the nearest multiple of grid. */
    static int snap(int v, int grid) {
        return grid <= 1 ? v : Math.round((float) v / grid) * grid;
    }

    /** Sets a property as an undoable step. */
    static final class SetProperty implements Command {
        private final Element element;
        private final String name;
        private final Object oldValue, newValue;
        // What undo and redo highlight: the element, or for a text the property.
        Element modified;

        SetProperty(Element element, String name, Object newValue) {
            this.element = element;
            this.modified = element;
            this.name = name;
            this.oldValue = element.isPropertyLocal(name) ? element.getPropertyValue(name) : null;
            this.newValue = newValue;
        }

        @Override
        public void execute() {
            element.setProperty(name, newValue);
        }

        @Override
        public void undo() {
            element.setProperty(name, oldValue);
        }

        @Override
        public Element getModifiedElement() {
            return modified;
        }
    }

    /** Removes a node as an undoable step; undo puts it back in its place. */
    static final class RemoveNode implements Command {
        private final Node parent, child;
        private Node next;

        RemoveNode(Node parent, Node child) {
            this.parent = parent;
            this.child = child;
        }

        @Override
        public void execute() {
            next = child.getNext();
            parent.remove(child);
        }

        @Override
        public void undo() {
            parent.insert(child, next != null && parent.indexOf(next) >= 0 ? next : null);
        }

        @Override
        public Element getModifiedElement() {
            return parent;
        }
    }
}
