package com.talvitec.model.core2;

import java.util.List;

/** Appends the queries of another list at the end. */
public class AppendQueriesCommand implements Command {
    private final QueryList target;
    private final List<Query> added;
    private final int start;

    public AppendQueriesCommand(QueryList target, QueryList added) {
        this.target = target;
        this.added = added.toList();
        this.start = target.size();
    }

    public int getIntervalStart() {
        return start;
    }

    /** Index of the last appended query (start - 1 when nothing was appended). */
    public int getIntervalEnd() {
        return start + added.size() - 1;
    }

    @Override
    public void execute() {
        for (Query q : added)
            target.add(q);
    }

    @Override
    public void undo() {
        for (int i = added.size() - 1; i >= 0; i--)
            target.remove(start + i);
    }

    @Override
    public Element getModifiedElement() {
        return added.isEmpty() ? null : added.get(0);
    }
}
