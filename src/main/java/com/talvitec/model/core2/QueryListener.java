package com.talvitec.model.core2;

/** Hears edits of a query's text (changed is true for undo/redo replays) and new results. */
public interface QueryListener {
    void queryChanged(Query query, boolean changed);

    void resultsChanged(Query query, QueryResult result);
}
