/*
 * Shows a document's elements as a Swing tree whose model is built from the document holder and
 * kept in step with a second holder that stores the selected element. Picking a row writes the
 * element into the selection holder. Any change of that holder comes back through propertyChange,
 * which rebuilds the element's full path from the root and selects it, or clears the selection on
 * null. Only template rows can be edited, through a renderer and editor that share one renderer
 * instance.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class DocumentTree extends JTree implements PropertyChangeListener {
    protected static final Icon timedAutomatonIcon = IconLoader.loadIcon("com/talvitec/resource/svg/timedauto.svg", 16, 16);
    protected static final Icon lscTemplateIcon = new ImageIcon(ClassLoader.getSystemResource("com/talvitec/resource/images/lsctemplateicon.gif"));
    private final DocumentHolder selection;

    public DocumentTree(DocumentHolder document, DocumentHolder selection) {
        super(new DocumentTreeModel(document, selection));
        // One renderer instance draws the cells, gives the editor its look and fixes the row
        // height.
        ElementTreeCellRenderer renderer = new ElementTreeCellRenderer();
        this.setCellRenderer(renderer);
        this.setCellEditor(new ElementTreeCellEditor(this, renderer));
        this.setRowHeight(renderer.getHeight());
        this.setEditable(true);
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.setRootVisible(true);
        this.setInvokesStopCellEditing(true);
        this.expandRow(0);
        this.putClientProperty("JTree.lineStyle", "Angled");
        this.addTreeSelectionListener((event) -> {
            selection.setValue((Element) this.getLastSelectedPathComponent());
        });
        selection.addListener(this);
        this.selection = selection;
        new DocumentTreeSupport(this);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        Element selected;
        if ((selected = (Element) this.selection.value) != null) {
            // Count the element plus each ancestor: an element under a template under the document
            // gives depth 3 and the path document, template, element.
            int depth = 0;

            for (Element element = selected; element != null; ++depth) {
                element = element.getParent();
            }

            Object[] path = new Object[depth];

            // fill the path from the selected element up to the root
            for (depth = depth - 1; depth >= 0; selected = selected.getParent()) {
                path[depth] = selected;
                --depth;
            }

            this.setSelectionPath(new TreePath(path));
        } else {
            this.clearSelection();
        }

    }

    @Override
    public final boolean isPathEditable(TreePath path) {
        // Must agree with ElementTreeCellEditor, which returns no component for any other node.
        return path.getLastPathComponent() instanceof AbstractTemplate;
    }
}
