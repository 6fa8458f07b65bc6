/*
 * Adds one empty Query to a QueryList at a fixed index as an undoable step; each execute reinserts
 * the same Query object.
 */
package com.talvitec.model.core2;

/** Inserts a new empty query at an index. */
public class InsertQueryCommand implements Command {
    private final QueryList list;
    private final int index;
    private final Query query = new Query();

    public InsertQueryCommand(QueryList list, int index) {
        this.list = list;
        this.index = index;
    }

    public Query getAddedQuery() {
        return query;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void execute() {
        list.insert(query, index);
    }

    @Override
    public void undo() {
        // Removes by position, so undo assumes the query still sits at index.
        list.remove(index);
    }

    @Override
    public Element getModifiedElement() {
        return query;
    }
}
