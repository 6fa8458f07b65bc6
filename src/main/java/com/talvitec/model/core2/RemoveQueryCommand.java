/*
 * Captures the query at index when built, so execute removes it and undo puts that same query back
 * at the same index.
 */
package com.talvitec.model.core2;

/** Removes the query at an index. */
public class RemoveQueryCommand implements Command {
    private final QueryList list;
    private final int index;
    private final Query query;

    public RemoveQueryCommand(QueryList list, int index) {
        this.list = list;
        this.index = index;
        // Read before execute runs, while index still points at the query that will be removed.
        this.query = list.get(index);
    }

    public Query getQuery() {
        return query;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void execute() {
        list.remove(index);
    }

    @Override
    public void undo() {
        list.insert(query, index);
    }

    @Override
    public Element getModifiedElement() {
        return query;
    }
}
