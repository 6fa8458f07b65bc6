package com.talvitec.model.core2;

/** An undoable edit, run through a CommandManager. */
public interface Command {
    void execute();

    void undo();

    /** Runs the edit again after an undo. */
    default void redo() {
        execute();
    }

    /** The element the edit changed, for highlighting after undo or redo. */
    Element getModifiedElement();
}
