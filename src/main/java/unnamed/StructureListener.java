/*
 * Rebuilds the document tree's child lists after any node is inserted, moved or removed.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;

final class StructureListener extends AbstractEventListener {
    private DocumentTreeModel model;

    StructureListener(DocumentTreeModel model) {
        this.model = model;
    }

    public final void afterInsertion(Node parent, Node node) {
        // Rebuilding fires a root structure change that can drop the tree's selection; writing the
        // saved element back into the holder makes DocumentTree select it again.
        Element selected = (Element) this.model.selection.value;
        this.model.rebuild((Document) this.model.document.value);
        this.model.selection.setValue(selected);
    }

    public final void afterMove(Node parent, Node node) {
        this.model.rebuild((Document) this.model.document.value);
    }

    public final void afterRemoval(Node parent, Node node) {
        this.model.rebuild((Document) this.model.document.value);
    }
}
