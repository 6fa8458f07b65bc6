/*
 * Exposes a document as a TreeModel whose root is the holder's current document and whose child
 * lists are stored on each element under "#tree.children". When the holder switches documents,
 * listeners are detached from the old document's prototype and attached to the new one's, and the
 * lists are rebuilt. The structure and property listeners then call back into rebuild and
 * fireTreeNodesChanged. Nodes without a list are leaves.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.core2.Visitor;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class DocumentTreeModel implements TreeModel {
    private final EventListenerList listeners = new EventListenerList();
    DocumentHolder document;
    DocumentHolder selection;
    private Visitor attachVisitor = new AttachVisitor(this);
    private Visitor detachVisitor = new DetachVisitor(this);
    /**
     * These are shared instances because the detach visitor must remove the very objects the
     * attach visitor added.
     */
    EventListener structureListener = new StructureListener(this);
    EventListener propertyListener = new PropertyTreeListener(this);

    public DocumentTreeModel(DocumentHolder document, DocumentHolder selection) {
        this.document = document;
        this.selection = selection;
        // The holder event carries the previous document, which must be unhooked before the new
        // one is hooked.
        document.addListener((event) -> {
            this.rebindDocument((Document) event.getOldValue());
        });
        // Hook and build the document already held; passing null skips the detach step.
        this.rebindDocument(null);
    }

    final void rebuild(Document document) {
        document.acceptSafe(new TreeChildrenBuilder());
        // Child lists are rebuilt wholesale, so listeners are told that the whole tree below the
        // root changed instead of getting per-node events.
        this.fireTreeStructureChanged(new TreeModelEvent(this, new TreePath(this.getRoot())));
    }

    private void rebindDocument(Document previous) {
        if (previous != null) {
            previous.getPrototype().acceptSafe(this.detachVisitor);
        }

        Document current;
        // With no document held, nothing is attached or built, and the root is null.
        if ((current = (Document) this.document.value) != null) {
            current.getPrototype().acceptSafe(this.attachVisitor);
            this.rebuild(current);
        }

    }

    @Override
    public final Object getRoot() {
        return this.document.value;
    }

    private static ArrayList getChildren(Object node) {
        // Only a list stored by TreeChildrenBuilder is found; any other node yields null.
        return (ArrayList) ((Element) node).getPropertyValue("#tree.children");
    }

    @Override
    public final boolean isLeaf(Object node) {
        // The builder gives lists to the document and to templates, so property nodes end up as
        // leaves.
        if (getChildren(node) == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final int getChildCount(Object parent) {
        ArrayList children;
        if ((children = getChildren(parent)) == null) {
            return 0;
        } else {
            return children.size();
        }
    }

    @Override
    public final Object getChild(Object parent, int index) {
        // The parent must have a children list, or this fails on null. The same holds for
        // getIndexOfChild, which returns -1 for a child not in the list.
        return getChildren(parent).get(index);
    }

    @Override
    public final int getIndexOfChild(Object parent, Object child) {
        return getChildren(parent).indexOf(child);
    }

    @Override
    public final void valueForPathChanged(TreePath path, Object newValue) {
        Object last;
        // Commits an edit by writing the text to the "name" property; edits on any other node are
        // dropped.
        if ((last = path.getLastPathComponent()) instanceof AbstractTemplate) {
            ((Element) last).setProperty("name", newValue.toString());
        }

    }

    @Override
    public final void addTreeModelListener(TreeModelListener listener) {
        this.listeners.add(TreeModelListener.class, listener);
    }

    @Override
    public final void removeTreeModelListener(TreeModelListener listener) {
        this.listeners.remove(TreeModelListener.class, listener);
    }

    final void fireTreeNodesChanged(TreeModelEvent event) {
        if (this.listeners != null) {
            Object[] listenerList;
            // The listener array holds class and listener pairs, so stepping back from the end by
            // twos notifies the most recently added listener first.
            for (int i = (listenerList = this.listeners.getListenerList()).length - 2; i >= 0; i -= 2) {
                if (listenerList[i] == TreeModelListener.class) {
                    ((TreeModelListener) listenerList[i + 1]).treeNodesChanged(event);
                }
            }
        }

    }

    private void fireTreeStructureChanged(TreeModelEvent event) {
        if (this.listeners != null) {
            Object[] listenerList;
            for (int i = (listenerList = this.listeners.getListenerList()).length - 2; i >= 0; i -= 2) {
                if (listenerList[i] == TreeModelListener.class) {
                    ((TreeModelListener) listenerList[i + 1]).treeStructureChanged(event);
                }
            }
        }

    }
}
