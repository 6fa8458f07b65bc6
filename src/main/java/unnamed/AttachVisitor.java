/*
 * Registers the tree model's shared structure listener on each visited element and its property
 * listener on the visited property, so element changes reach the tree.
 */
package unnamed;

import com.talvitec.model.core2.Element;

final class AttachVisitor extends PropertyVisitorBase {
    private DocumentTreeModel model;

    AttachVisitor(DocumentTreeModel model) {
        this.model = model;
    }

    @Override
    public final void visitProperty(Element element, String name) {
        element.addListener(this.model.structureListener);
        element.getProperty(name).addListener(this.model.propertyListener);
    }
}
