package com.talvitec.model.core2;

/** Visits the parts of a model; accept dispatches to the method for the element's kind. */
public interface Visitor {
    void visitDocument(Document document) throws Exception;

    void visitTemplate(AbstractTemplate template) throws Exception;

    void visitLocation(Location location) throws Exception;

    void visitBranchPoint(BranchPoint branchPoint) throws Exception;

    void visitEdge(Edge edge) throws Exception;

    void visitElement(Element element) throws Exception;
}
