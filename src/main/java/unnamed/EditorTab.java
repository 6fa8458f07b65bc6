/*
 * Lays out the editor: a project tree on the left and, on the right, one card at a time above a
 * problem list. Selecting a tree row sets selection, whose listener calls show; show commits
 * pending field text, reattaches the fields and picks the card and canvas. A new document in
 * documentHolder resets the canvas, lists the load's problems and selects the first template. A
 * clicked problem is resolved from its path to an element and passed to highlightElement, which
 * selects its row and highlights drawn elements. Field edits become undoable SetProperty commands
 * through Listener.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.ViewOptions;
import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.io2.Problem;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * The editor tab: the project tree, the text of the selected declaration or the drawing of the
 * selected template, the drawing tools, and the problems of the last load or build.
 */
public final class EditorTab extends PluginTab {
    private final SystemInspector frame;
    private final DocumentHolder documentHolder;
    // The tree row shown on the right: a declaration Property, a template or the document.
    final DocumentHolder selection = new DocumentHolder();

    public final AbstractAction gridOnAction = new EditorAction(0);
    public final AbstractAction snapAction = new EditorAction(1);
    public final AbstractAction coarserAction = new EditorAction(2);
    public final AbstractAction tighterAction = new EditorAction(3);
    public final AbstractAction snapifyAction = new EditorAction(4);
    public final AbstractAction saveTemplateToPostScriptAction = new EditorAction(5);
    /**
     * Each Tool is identified by its id string, which also keys its hint in HINTS.
     */
    public final Tool selectToolAction = new Tool("select-select-tool");
    public final Tool transitionToolAction = new Tool("transition-tool");
    public final Tool locationToolAction = new Tool("location-tool");
    public final Tool branchPointToolAction = new Tool("branchpoint-tool");
    public final Tool nailToolAction = new Tool("nail-tool");
    public final Tool instanceLineToolAction = new Tool("instanceline-tool");
    public final Tool prechartToolAction = new Tool("prechart-tool");
    public final Tool messageToolAction = new Tool("message-tool");
    public final Tool conditionToolAction = new Tool("condition-tool");
    public final Tool updateToolAction = new Tool("update-tool");
    /**
     * Select stays active until another Tool's action runs.
     */
    private Tool activeTool = selectToolAction;

    // Edit fields whose pending text getDocument() commits into the model.
    final PropertyText textEditor = new PropertyText();
    /**
     * processField and parameterField edit the name and parameter of a shown automaton template.
     */
    final PropertyField processField = new PropertyField();
    final PropertyField parameterField = new PropertyField();
    final PropertyField typeField = new PropertyField();
    final PropertyField modeField = new PropertyField();
    final TemplateList templateList = new TemplateList();

    private final JLabel statusLabel = new JLabel(" ");
    /**
     * Raw model: entries come from frame.problems or from a build's report, and only Problem
     * entries can be followed.
     */
    private final DefaultListModel problems = new DefaultListModel();
    private final JList problemList = new JList(problems);
    final TemplateDrawingEditor canvas = new TemplateDrawingEditor(this);
    private final JScrollPane canvasScroll = new JScrollPane(canvas);
    final LscDrawingEditor lscCanvas = new LscDrawingEditor(this);
    /**
     * Cards: text for declarations, drawing for automaton templates, lsc for LSC templates, none
     * otherwise.
     */
    private final CardLayout cards = new CardLayout();
    private final JPanel right = new JPanel(cards);
    /**
     * Stays null if the tree cannot be built.
     */
    private DocumentTree tree;
    /**
     * Last states told to the window; the zoom events fire and the tools change only when these
     * flip.
     */
    private boolean drawingShown, lscShown;
    /**
     * The element show last displayed, used to restore the view when the tree drops its selection.
     */
    private Element shown;

    public EditorTab(SystemInspector frame, DocumentHolder documentHolder) {
        this.frame = frame;
        this.documentHolder = documentHolder;
        textEditor.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 13));
        JPanel templatePanel = new JPanel(new BorderLayout());
        JPanel form = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.fill = GridBagConstraints.HORIZONTAL;
        form.add(new JLabel("Name:"), c);
        // The name field takes 0.3 and the parameter field 0.7 of any extra width; the labels take
        // none.
        c.weightx = 0.3;
        form.add(processField, c);
        c.weightx = 0;
        form.add(new JLabel("Parameters:"), c);
        c.weightx = 0.7;
        form.add(parameterField, c);
        templatePanel.add(form, BorderLayout.NORTH);
        templatePanel.add(canvasScroll, BorderLayout.CENTER);
        right.add(new JScrollPane(textEditor), "text");
        right.add(templatePanel, "drawing");
        right.add(new JPanel(), "none");
        right.add(new JScrollPane(lscCanvas), "lsc");
        // Nothing is selected at start, so the empty card shows.
        cards.show(right, "none");
        JSplitPane main = new JSplitPane(JSplitPane.VERTICAL_SPLIT, right, new JScrollPane(problemList));
        // The drawing or text keeps 85% of any extra height, and the problem list gets the rest.
        main.setResizeWeight(0.85);
        JScrollPane treeScroll = new JScrollPane();
        try {
            tree = new DocumentTree(documentHolder, selection);
            treeScroll.setViewportView(tree);
        } catch (RuntimeException | LinkageError e) {
            // Without its icons the tree cannot be shown; the rest of the editor still works.
            setStatusText(String.valueOf(e));
        }
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, main);
        split.setDividerLocation(200);
        add(split, BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
        // The tree drops its selection while it rebuilds after an edit; the view then stays and
        // the row is selected again.
        selection.addListener(event -> {
            Element element = (Element) event.getNewValue();
            if (element == null && shown != null && getDocument() != null) {
                // If the shown element was removed meanwhile, the view falls back to the document
                // row.
                Element keep = isInDocument(shown) ? shown : getDocument();
                // Deferred so the tree finishes its rebuild first; if something else was selected
                // meanwhile, that choice wins.
                EventQueue.invokeLater(() -> {
                    if (selection.value == null)
                        selection.setValue(keep);
                });
                return;
            }
            show(element);
        });
        documentHolder.addListener(event -> {
            Document doc = (Document) event.getNewValue();
            // Drops the old document's drawing before anything of the new one is shown.
            canvas.setTemplate(doc, null);
            // The load's problems, until the next build reports its own.
            reportProblems(frame == null ? List.of() : frame.problems);
            // With no template, null is selected. If an element was shown before, the listener
            // above then re-selects the document row, because the old element does not belong to
            // the new document.
            Node first = doc == null ? null : doc.getFirst();
            while (first != null && !(first instanceof AbstractTemplate))
                first = first.getNext();
            selection.setValue(first);
            // The edit actions that need a document follow it.
            if (frame != null && frame.tabs.getSelectedComponent() == this)
                activate();
        });
        problemList.addListSelectionListener(event -> {
            // Only the final selection counts, and only Problem entries have a place to show.
            if (!event.getValueIsAdjusting() && problemList.getSelectedValue() instanceof Problem)
                showProblem((Problem) problemList.getSelectedValue());
        });
    }

    // Whether the element is the document or still part of it.
    private boolean isInDocument(Element element) {
        // A Property is judged by its owner. Each step asks the parent whether it still lists the
        // child, rather than trusting the parent link alone. The walk must end at this tab's
        // document.
        Element e = element instanceof Property ? element.getParent() : element;
        for (; e != null && e.getParent() != null; e = e.getParent())
            if (((Node) e.getParent()).indexOf((Node) e) < 0)
                return false;
        return e != null && e == getDocument();
    }

    /** Shows the text of a declaration row or the drawing of a template. */
    private void show(Element element) {
        shown = element;
        // Pending text is committed before the fields detach, so it lands in the element shown
        // until now.
        textEditor.commit();
        processField.commit();
        parameterField.commit();
        // Detaching clears every field and drops its listener; only the fields the new element
        // needs are attached again below.
        textEditor.attach(null, null);
        processField.attach(null, null);
        parameterField.attach(null, null);
        boolean drawing = false;
        // A declaration row is a Property; the text area edits that property of its owner, by
        // name.
        if (element instanceof Property && element.getParent() != null) {
            textEditor.attach(element.getParent(), ((Property) element).getName());
            cards.show(right, "text");
        } else if (element instanceof Template) {
            processField.attach(element, "name");
            parameterField.attach(element, "parameter");
            canvas.setTemplate(getDocument(), (Template) element);
            cards.show(right, "drawing");
            drawing = true;
        } else if (element instanceof LscTemplate) {
            lscCanvas.setTemplate(getDocument(), (LscTemplate) element);
            cards.show(right, "lsc");
        } else {
            cards.show(right, "none");
        }
        // The canvas not in use gets no template, so at most one of the two canvases holds a
        // template.
        if (!drawing)
            canvas.setTemplate(getDocument(), null);
        if (!(element instanceof LscTemplate))
            lscCanvas.setTemplate(getDocument(), null);
        // Switching between automaton and LSC drawings swaps the tools.
        if (lscShown != element instanceof LscTemplate) {
            lscShown = element instanceof LscTemplate;
            // activate enables window-wide actions, so it runs only while this tab is on screen.
            if (isShowing())
                activate();
        }
        if (drawing != drawingShown) {
            drawingShown = drawing;
            // The old value is passed as the opposite of the new one, so listeners always see a
            // change.
            firePropertyChange("canZoom", !drawing, drawing);
            firePropertyChange("canZoomToFit", !drawing, drawing);
        }
    }

    @Override
    public String getTabName() {
        return SystemInspector.resourceBundle.getString("si_editor_tabname");
    }

    @Override
    public String getTabTooltip() {
        return SystemInspector.resourceBundle.getString("si_editor_tabtooltip");
    }

    @Override
    public Icon getTabIcon() {
        return null;
    }

    // The document's own manager, or null without a document.
    @Override
    public CommandManager getCommandManager() {
        final Document doc = getDocument();
        return doc == null ? null : doc.getCommandManager();
    }

    // Coming back to the editor turns on the tools that other tabs switch off.
    @Override
    public void activate() {
        // An LSC template turns on the LSC tools instead of the automaton tools.
        frame.setSystemActionsEnabled(!lscShown);
        selectToolAction.setEnabled(true);
    }

    // Zooming works on the drawing of a template.
    @Override
    public boolean canZoom() {
        return drawingShown;
    }

    @Override
    public boolean canZoomToFit() {
        return drawingShown;
    }

    @Override
    public void zoomIn() {
        // Each step multiplies or divides by 1.25, e.g. 1.0 to 1.25 to 1.5625, so zoomOut undoes
        // zoomIn up to rounding.
        canvas.setZoomFactor(canvas.zoom * 1.25);
    }

    @Override
    public void zoomOut() {
        canvas.setZoomFactor(canvas.zoom / 1.25);
    }

    @Override
    public void zoomToFit() {
        // Fits the drawing into the visible part of the scroll pane.
        canvas.zoomToFit(canvasScroll.getViewport().getExtentSize());
    }

    @Override
    public void setZoom(double zoom) {
        canvas.setZoomFactor(zoom);
    }

    // Label names as the View menu and ShowHideAllAction give them.
    @Override
    public void setLabelVisible(String label, boolean visible) {
        ViewOptions o = Main.editorOptions;
        // Without editor options, the call does nothing.
        if (o == null)
            return;
        o.setLabelVisible(label, visible);
        canvas.repaint();
    }

    public Tool getActiveTool() {
        return activeTool;
    }

    public void setStatusText(String text) {
        // An empty or null text becomes a space so the label keeps its line of height.
        statusLabel.setText(text == null || text.isEmpty() ? " " : text);
    }

    // Replaces the problems shown with the given list.
    public void reportProblems(List list) {
        // The list is cleared first, so an empty list empties the panel.
        problems.clear();
        for (Object problem : list)
            problems.addElement(problem);
    }

    /** Shows the element: its tree row, or its template with the element highlighted. */
    public void highlightElement(Element element) {
        // While a field commits, the change it causes must not move the selection away from the
        // element being edited.
        if (element == null || Listener.committing)
            return;
        AbstractTemplate t = element.getTemplate();
        // A template no longer in the document (its insertion undone) leaves the project row.
        if (t != null && (t.getParent() == null || ((Node) t.getParent()).indexOf(t) < 0))
            element = t = null;
        if (element == null) {
            selection.setValue(getDocument());
            return;
        }
        // Text properties of a template other than its declaration, such as name or parameter, are
        // shown through the template row, where the form fields edit them.
        if (element instanceof Property && element.getParent() == t && !"declaration".equals(((Property) element).getName()))
            element = t;
        // Properties, templates and the document are tree rows: they are selected directly, and
        // nothing is highlighted.
        if (element instanceof Property || element instanceof AbstractTemplate || element instanceof Document) {
            if (selection.value != element)
                selection.setValue(element);
            return;
        }
        // Any other element outside a template has no row to show.
        if (t == null)
            return;
        if (selection.value != t)
            selection.setValue(t);
        if (t instanceof LscTemplate) {
            lscCanvas.setHighlight(lscCanvas.indexOf(element));
            return;
        }
        // For a drawn element, the template row is selected and the element is highlighted by its
        // canvas index (-1 clears the highlight).
        int index = canvas.indexOf(element);
        canvas.setHighlight(index);
        if (index >= 0) {
            // coords holds four numbers per entry, the first two being its model x and y. The
            // 80-pixel box starts 20 pixels up and left of the point in view space: x 100, minX
            // -40 and zoom 1.5 give (100+40)*1.5-20 = 190.
            double[] c = canvas.elements.coords;
            canvas.scrollRectToVisible(new java.awt.Rectangle((int) ((c[4 * index] - canvas.minX) * canvas.zoom) - 20,
                    (int) ((c[4 * index + 1] - canvas.minY) * canvas.zoom) - 20, 80, 80));
        }
    }

    /** Shows where a problem points: "/nta/declaration", "/nta/template[T]/location[k]/..." etc. */
    void showProblem(Problem problem) {
        Element target = resolve(getDocument(), problem.getPath());
        if (target == null)
            return;
        highlightElement(target);
        // The text range is selected only for text properties with a known start line.
        if (target instanceof Property && problem.getStartLine() > 0)
            textEditor.select(problem.getStartLine(), problem.getStartColumn(), problem.getEndLine(), problem.getEndColumn());
    }

    /**
     * Group 1 is a template or LSC template name, groups 2 and 3 a child kind and index, and group
     * 4 a trailing label; the final .* lets deeper paths match.
     */
    private static final Pattern PATH = Pattern.compile("/nta(?:/(?:lsc)?template\\[([^\\]]*)\\])?(?:/(\\w+)\\[(-?\\d+)\\])?(?:/(\\w+))?.*");

    /** The element or text property a problem path names, or null. */
    static Element resolve(Document doc, String path) {
        Matcher m;
        if (doc == null || path == null || !(m = PATH.matcher(path)).matches())
            return null;
        Element owner = doc;
        // Without a template the owner is the document, so "/nta/declaration" or "/nta/system"
        // names a document property.
        if (m.group(1) != null) {
            // An unknown template name gives null, so the problem points nowhere.
            owner = doc.findTemplate(m.group(1));
            if (owner == null)
                return null;
            if (m.group(2) != null) {
                // k counts down over the children of that kind, so location[2] returns the third
                // Location; a negative index never reaches 0, and the template is returned.
                int k = Integer.parseInt(m.group(3));
                String kind = m.group(2);
                for (Node n = ((Node) owner).getFirst(); n != null; n = n.getNext())
                    if ((kind.equals("location") ? n instanceof Location : kind.equals("transition") ? n instanceof Edge
                            : LscTemplate.isType(n, kind)) && k-- == 0)
                        return n;
                // This fallback is also reached when the index is past the last child of that
                // kind.
                return owner;
            }
        }
        // Only declaration, system and parameter become properties; other labels, e.g.
        // "/nta/template[P]/name", resolve to P itself.
        String label = m.group(4);
        if (label != null && (label.equals("declaration") || label.equals("system") || label.equals("parameter")))
            return owner.getProperty(label);
        return owner;
    }

    public Document getDocument() {
        return (Document) documentHolder.value;
    }

    // New templates go at the end of the document.
    public Element getParentElement() {
        return getDocument();
    }

    // base followed by the first number from 1 up that no template of the document uses.
    public String nextUniqueName(String base) {
        final Document doc = getDocument();
        int i = 1;
        // Counts from 1 until a name is free: base P with P1 and P2 taken gives P3.
        while (doc.findTemplate(base + i) != null)
            ++i;
        return base + i;
    }

    // The template shown, or null.
    AbstractTemplate getSelectedTemplate() {
        // The template of the selected element; null when the selection is not an Element.
        return selection.value instanceof Element ? ((Element) selection.value).getTemplate() : null;
    }

    /**
     * Status-bar hints by tool id; an id missing here leaves the status blank.
     */
    private static final java.util.Map<String, String> HINTS = java.util.Map.of(
            "select-select-tool", "Click or drag to select; drag to move; double-click to edit labels",
            "location-tool", "Click to add a location",
            "transition-tool", "Click the source, then nail points, then the target; Escape cancels",
            "branchpoint-tool", "Click to add a branch point",
            "nail-tool", "Click an edge to add a nail",
            "instanceline-tool", "Click to add an instance line",
            "message-tool", "Drag from one instance line to another to add a message",
            "condition-tool", "Drag across instance lines to add a condition",
            "update-tool", "Click an instance line to add an update",
            "prechart-tool", "Drag a frame to add a prechart");

    /** A drawing tool; choosing it makes it the active tool. */
    public final class Tool extends AbstractAction {
        private final String toolId;

        Tool(String toolId) {
            this.toolId = toolId;
        }

        public String getToolId() {
            return toolId;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Switching tools drops any transition the previous tool had started.
            activeTool = this;
            canvas.cancelEdge();
            setStatusText(HINTS.getOrDefault(toolId, ""));
        }
    }

    // Grid and export commands of the drawing: 0 show grid, 1 snap, 2 coarser, 3 finer, 4 snap
    // all, 5 export picture.
    private final class EditorAction extends AbstractAction {
        private final int what;

        EditorAction(int what) {
            this.what = what;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ViewOptions o = Main.editorOptions;
            // Toggle commands read the new state from the button that fired; any other source
            // counts as off.
            boolean on = e.getSource() instanceof AbstractButton && ((AbstractButton) e.getSource()).isSelected();
            switch (what) {
            case 0:
                if (o != null)
                    o.showGrid = on;
                break;
            case 1:
                if (o != null)
                    o.snapToGrid = on;
                break;
            case 2:
                // The grid size doubles up to 128, e.g. 16, 32, 64, 128, then stays there.
                canvas.gridSize = Math.min(canvas.gridSize * 2, 128);
                break;
            case 3:
                // Halves down to GRIDMIN.
                canvas.gridSize = Math.max(canvas.gridSize / 2, com.talvitec.model.core2.Constants.GRIDMIN);
                break;
            case 4:
                canvas.snapAll();
                break;
            default:
                // show keeps at most one canvas holding a template, so a non-null LSC template
                // means the LSC view is shown.
                DrawingEditor shownEditor = lscCanvas.template != null ? lscCanvas : canvas;
                if (shownEditor.template == null)
                    return;
                String name = (String) shownEditor.template.getPropertyValue("name");
                TemplateFileSaver saver = new TemplateFileSaver(shownEditor, o, new com.talvitec.model.system.EmptyTranslator());
                saver.setExportTitle(name);
                // The picture goes to the export directory, under the template's name with .eps
                // added.
                saver.setExportPath(new java.io.File(Main.getExportDir(), name + ".eps").getAbsolutePath());
                saver.showDialog(EditorTab.this, java.text.MessageFormat.format(Main.LOCALE.getString("m_exportingTemplate"), name), name);
                // Export returns early, since it changes nothing to repaint.
                return;
            }
            // Grid changes show on the next paint.
            canvas.repaint();
        }
    }

    /** An edit field for one property of the element shown. */
    static final class PropertyField extends JTextField {
        PropertyField() {
            // Enter commits the text, and so does leaving the field.
            addActionListener(e -> commit());
            addFocusListener(Listener.COMMIT_ON_FOCUS_LOST);
        }

        void attach(Element element, String property) {
            Listener.follow(this, element, property);
        }

        // Writes the text into the property, as an undo step, when an element is shown and the text differs.
        void commit() {
            Listener.commit(this);
        }
    }

    /** The multi-line edit area for a declaration or the system text. */
    static final class PropertyText extends JTextArea {
        PropertyText() {
            setTabSize(4);
            addFocusListener(Listener.COMMIT_ON_FOCUS_LOST);
        }

        void attach(Element element, String property) {
            Listener.follow(this, element, property);
            // The caret goes to the start so a new text is shown from its top.
            setCaretPosition(0);
        }

        void commit() {
            Listener.commit(this);
        }

        // Selects a 1-based line/column range.
        void select(int line, int col, int endLine, int endCol) {
            try {
                int start = getLineStartOffset(line - 1) + Math.max(col - 1, 0);
                // Without an end line, the range is empty at the start.
                int end = endLine > 0 ? getLineStartOffset(endLine - 1) + Math.max(endCol - 1, 0) : start;
                requestFocusInWindow();
                // The end is kept at or after the start, and both stay within the text.
                select(Math.min(start, getText().length()), Math.min(Math.max(end, start), getText().length()));
            } catch (javax.swing.text.BadLocationException e) {
                // A line past the end of the text only moves the caret to the start.
                setCaretPosition(0);
            }
        }
    }

    /** Keeps a text field and the property it edits in step. */
    private static final class Listener extends AbstractEventListener {
        // True while a field writes its text; the tree then keeps its selection.
        static boolean committing;
        static final FocusAdapter COMMIT_ON_FOCUS_LOST = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commit((JTextComponent) e.getComponent());
            }
        };
        private final JTextComponent field;
        private final Element element;
        private final String property;

        private Listener(JTextComponent field, Element element, String property) {
            this.field = field;
            this.element = element;
            this.property = property;
        }

        // Shows the property's text in the field and follows it; null shows nothing.
        static void follow(JTextComponent field, Element element, String property) {
            // Each field holds at most one Listener, as a client property keyed by Listener.class.
            // The old one leaves its element before a new one is added, so a field never follows
            // two elements.
            Object old = field.getClientProperty(Listener.class);
            if (old != null)
                ((Listener) old).element.removeListener((Listener) old);
            field.putClientProperty(Listener.class, null);
            field.setText(element == null ? "" : TemplateDrawingEditor.text(element, property));
            if (element != null) {
                Listener l = new Listener(field, element, property);
                element.addListener(l);
                field.putClientProperty(Listener.class, l);
            }
        }

        // An undo or redo puts the model's text back into the field.
        @Override
        public void propertyChanged(Property source, String name, Object oldValue, Object newValue) {
            // Only changes to the followed property of the followed element reach the field; a
            // null new value rereads the element's own text.
            if (source.getParent() == element && property.equals(name)) {
                String text = newValue == null ? TemplateDrawingEditor.text(element, property) : newValue.toString();
                // A commit's own change equals the field text, so it leaves the field and its
                // caret untouched.
                if (!text.equals(field.getText()))
                    field.setText(text);
            }
        }

        static void commit(JTextComponent field) {
            Listener l = (Listener) field.getClientProperty(Listener.class);
            // Nothing is written when the field is detached or its text equals the model's.
            if (l == null || field.getText().equals(TemplateDrawingEditor.text(l.element, l.property)))
                return;
            Element element = l.element;
            String property = l.property;
            DrawingEditor.SetProperty c = new DrawingEditor.SetProperty(element, property, field.getText());
            // Undo and redo then point at the text property, which highlightElement shows as its
            // tree row or owning template.
            c.modified = element.getProperty(property);
            Document doc = element.getDocument();
            // committing is static and shared by all fields; finally clears it even when the
            // command throws.
            committing = true;
            try {
                // Without a document there is no command manager, so the change is made directly
                // and cannot be undone.
                if (doc != null)
                    doc.getCommandManager().execute(c);
                else
                    c.execute();
            } finally {
                committing = false;
            }
        }
    }

    /** The list of templates in the editor: adding one shows it. */
    final class TemplateList {
        void addTemplate(Template template) {
            // Selecting the new template makes the tree and the right side show it.
            selection.setValue(template);
        }
    }
}
