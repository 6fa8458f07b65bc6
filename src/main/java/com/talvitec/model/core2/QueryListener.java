package com.talvitec.model.core2;

/** Hears edits of a query's text (replayed is true for undo/redo) and new results. */
public interface QueryListener {
    void queryChanged(Query query, boolean replayed);

    void resultsChanged(Query query, QueryResult result);
}
