/*
 * Undoes the attach visitor: removes the tree model's shared structure listener from each visited
 * element and its property listener from the visited property.
 */
package unnamed;

import com.talvitec.model.core2.Element;

final class DetachVisitor extends PropertyVisitorBase {
    private DocumentTreeModel model;

    DetachVisitor(DocumentTreeModel model) {
        this.model = model;
    }

    @Override
    public final void visitProperty(Element element, String name) {
        element.removeListener(this.model.structureListener);
        element.getProperty(name).removeListener(this.model.propertyListener);
    }
}
