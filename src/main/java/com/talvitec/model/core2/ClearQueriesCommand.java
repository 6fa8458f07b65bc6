/*
 * Empties a query list as one undoable step. It snapshots the queries when execute runs and adds
 * them back in the same order on undo.
 */
package com.talvitec.model.core2;

import java.util.List;

/** Removes every query of a list. */
public class ClearQueriesCommand implements Command {
    private final QueryList list;
    private List<Query> cleared;

    public ClearQueriesCommand(QueryList list) {
        this.list = list;
    }

    public int numberOfClearedQueries() {
        // Before execute there is no snapshot yet, so the list's current size is reported instead.
        return cleared == null ? list.size() : cleared.size();
    }

    @Override
    public void execute() {
        cleared = list.toList();
        list.clear();
    }

    @Override
    public void undo() {
        for (Query q : cleared)
            list.add(q);
    }

    @Override
    public Element getModifiedElement() {
        return null;
    }
}
