/*
 * Edits template rows in the tree's default text editor, seeded with the template's label text;
 * other nodes get no editor component.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

final class ElementTreeCellEditor extends DefaultTreeCellEditor {
    public ElementTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
        super(tree, renderer);
    }

    @Override
    public final Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row) {
        if (value instanceof AbstractTemplate) {
            Element element;
            // "#tree.label" names the property whose value is shown
            String labelKey = (element = (Element) value).getPropertyValue("#tree.label").toString();
            // The editor receives the label string, not the element, so if "#tree.label" holds
            // "name" the field starts with the template's name.
            return super.getTreeCellEditorComponent(tree, element.getPropertyValue(labelKey).toString(), selected, expanded, leaf, row);
        }

        return null;
    }
}
