/*
 * Computes the tree's child lists and stores them on elements under "#tree.children". The document
 * gets its declaration property, then its templates in sibling order, then its system property;
 * each template gets only its declaration property. Every run stores fresh lists that replace the
 * earlier ones.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;

import java.util.ArrayList;

final class TreeChildrenBuilder extends AbstractVisitor {
    private static Property getOrCreateProperty(Element element, String name) {
        Property property;
        // A missing property is created with an empty string so the tree has a node to show for
        // it.
        if ((property = element.getLocalProperty(name)) == null) {
            property = element.setProperty(name, "");
        }

        return property;
    }

    @Override
    public final void visitDocument(Document document) {
        ArrayList children;
        (children = new ArrayList()).add(getOrCreateProperty(document, "declaration"));

        for (Node node = document.getFirst(); node != null; node = node.getNext()) {
            if (node instanceof AbstractTemplate) {
                children.add(node);
            }
        }

        children.add(getOrCreateProperty(document, "system"));
        document.setProperty("#tree.children", children);
        super.visitDocument(document);
    }

    @Override
    public final void visitTemplate(AbstractTemplate template) {
        ArrayList children;
        (children = new ArrayList()).add(getOrCreateProperty(template, "declaration"));
        template.setProperty("#tree.children", children);
    }
}
