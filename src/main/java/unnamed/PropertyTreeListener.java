/*
 * Turns a property change into a tree nodes-changed event for the element that owns the property,
 * so that element's row repaints.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

final class PropertyTreeListener extends AbstractEventListener {
    private DocumentTreeModel model;

    PropertyTreeListener(DocumentTreeModel model) {
        this.model = model;
    }

    public final void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
        Element owner;
        Element grandParent = (owner = property.getParent()).getParent();
        // An event is sent only when the owner is a listed child of its parent. For example, a
        // template at index 1 of the document's children yields path [document] with index 1.
        if (grandParent == null || this.model.isLeaf(grandParent) || this.model.getIndexOfChild(grandParent, owner) < 0) return;
        Object[] children = new Object[]{owner};
        int[] indices = new int[]{this.model.getIndexOfChild(grandParent, owner)};
        TreeModelEvent event = new TreeModelEvent(this, new TreePath(grandParent), indices, children);
        this.model.fireTreeNodesChanged(event);
    }
}
