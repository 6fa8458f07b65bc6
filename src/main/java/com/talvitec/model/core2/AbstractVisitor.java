/*
 * Supplies the default traversal. Visiting a document or template passes the visitor to each child
 * in sibling order. The leaf callbacks are empty, so subclasses override only the node kinds they
 * handle.
 */
package com.talvitec.model.core2;

/** Walks a document: its templates, then each template's locations, branch points and edges. */
public abstract class AbstractVisitor implements Visitor {
    @Override
    public void visitDocument(Document document) {
        // acceptSafe wraps a child's checked exception in RuntimeException, so these methods need
        // no throws clause.
        for (Node n = document.getFirst(); n != null; n = n.getNext())
            n.acceptSafe(this);
    }

    @Override
    public void visitTemplate(AbstractTemplate template) {
        for (Node n = template.getFirst(); n != null; n = n.getNext())
            n.acceptSafe(this);
    }

    @Override
    public void visitLocation(Location location) {
    }

    @Override
    public void visitBranchPoint(BranchPoint branchPoint) {
    }

    @Override
    public void visitEdge(Edge edge) {
    }

    @Override
    public void visitElement(Element element) {
    }
}
