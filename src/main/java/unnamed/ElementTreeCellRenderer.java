/*
 * Draws each tree node as the text of the property that its "#tree.label" names, and adds an icon
 * for the two template kinds; other nodes keep the icon the default renderer chose.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.LscTemplate;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

final class ElementTreeCellRenderer extends DefaultTreeCellRenderer {
    @Override
    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Element element;
        // "#tree.label" names the property whose value is shown
        String labelKey = (element = (Element) value).getPropertyValue("#tree.label").toString();
        // The default renderer sets the text, colours and leaf or folder icon; the checks below
        // only replace the icon.
        super.getTreeCellRendererComponent(tree, element.getPropertyValue(labelKey).toString(), selected, expanded, leaf, row, hasFocus);
        if (value instanceof Template) {
            this.setIcon(DocumentTree.timedAutomatonIcon);
        } else if (value instanceof LscTemplate) {
            this.setIcon(DocumentTree.lscTemplateIcon);
        }

        // One component is reused for every cell.
        return this;
    }
}
