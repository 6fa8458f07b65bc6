package com.talvitec.model.core2;

/** A branch point of a template: a node edges meet at, with "x" and "y". */
public class BranchPoint extends Node {
    @Override
    protected String getKind() {
        return "#branchpoint";
    }

    @Override
    public void accept(Visitor visitor) throws Exception {
        visitor.visitBranchPoint(this);
    }
}
