package com.talvitec.model.core2;

/** Inserts a node at the end of its parent as an undoable step. */
public class InsertNodeCommand implements Command {
    private final Node parent, child;

    public InsertNodeCommand(Node parent, Node child) {
        this.parent = parent;
        this.child = child;
    }

    @Override
    public void execute() {
        parent.insert(child, null);
    }

    @Override
    public void undo() {
        parent.remove(child);
    }

    @Override
    public Element getModifiedElement() {
        return child;
    }
}
