package unnamed;

import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Template;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The editor tab: the document's templates and declarations, the drawing tools, and the problems
 * of the last build. The tool actions only choose the active tool; the drawing editor itself is
 * not written yet.
 */
public final class EditorTab extends PluginTab {
    private final SystemInspector frame;
    private final DocumentHolder documentHolder;

    public final AbstractAction gridOnAction = new EditorAction();
    public final AbstractAction snapAction = new EditorAction();
    public final AbstractAction coarserAction = new EditorAction();
    public final AbstractAction tighterAction = new EditorAction();
    public final AbstractAction snapifyAction = new EditorAction();
    public final AbstractAction saveTemplateToPostScriptAction = new EditorAction();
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
    private Tool activeTool = selectToolAction;

    // Edit fields whose pending text getDocument() commits into the model.
    final PropertyField textEditor = new PropertyField();
    final PropertyField processField = new PropertyField();
    final PropertyField parameterField = new PropertyField();
    final PropertyField typeField = new PropertyField();
    final PropertyField modeField = new PropertyField();
    final TemplateList templateList = new TemplateList();

    private final JLabel statusLabel = new JLabel(" ");
    private final DefaultListModel problems = new DefaultListModel();

    public EditorTab(SystemInspector frame, DocumentHolder documentHolder) {
        this.frame = frame;
        this.documentHolder = documentHolder;
        add(new JScrollPane(new JList(problems)), BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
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
        frame.setSystemActionsEnabled(true);
    }

    @Override
    public boolean canZoom() {
        return true;
    }

    @Override
    public boolean canZoomToFit() {
        return true;
    }

    @Override
    public void zoomIn() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void zoomOut() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void zoomToFit() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void setZoom(double zoom) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void setLabelVisible(String label, boolean visible) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Tool getActiveTool() {
        return activeTool;
    }

    public void setStatusText(String text) {
        statusLabel.setText(text == null || text.isEmpty() ? " " : text);
    }

    // Replaces the problems shown with the given list.
    public void reportProblems(List list) {
        problems.clear();
        for (Object problem : list)
            problems.addElement(problem);
    }

    public void highlightElement(Element element) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Document getDocument() {
        return (Document) documentHolder.value;
    }

    // The template or declaration that new templates go after.
    public Element getParentElement() {
        throw new UnsupportedOperationException("not written yet");
    }

    // base followed by the first number from 1 up that no template of the document uses.
    public String nextUniqueName(String base) {
        final Document doc = getDocument();
        int i = 1;
        while (doc.findTemplate(base + i) != null)
            ++i;
        return base + i;
    }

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
            activeTool = this;
        }
    }

    // An editor command that needs the drawing editor.
    private static final class EditorAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            throw new UnsupportedOperationException("not written yet");
        }
    }

    /** An edit field for one property of the element shown. */
    static final class PropertyField extends JTextField {
        Element element;
        String property;

        // Writes the text into the property when an element is shown and the text differs.
        void commit() {
            if (element != null && !getText().equals(element.getPropertyValue(property)))
                element.setProperty(property, getText());
        }
    }

    /** The list of templates in the editor. */
    static final class TemplateList {
        void addTemplate(Template template) {
            throw new UnsupportedOperationException("not written yet");
        }
    }
}
