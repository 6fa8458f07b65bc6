package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The queries of a document, with their own undo history. The version is a hash of the queries'
 * texts, so an undo puts the earlier version back.
 */
public class QueryList implements Iterable<Query> {
    private final Document document;
    private final ArrayList<Query> queries = new ArrayList<>();
    private final CommandManager commandManager = new CommandManager();

    public QueryList() {
        this(null);
    }

    QueryList(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    public CommandManager getCommandManager() {
        return commandManager;
    }

    public int getVersion() {
        int h = 1;
        for (Query q : queries)
            h = 31 * (31 * h + q.getFormula().hashCode()) + q.getComment().hashCode();
        return h;
    }

    public int size() {
        return queries.size();
    }

    public boolean isEmpty() {
        return queries.isEmpty();
    }

    /** True when no query has a formula or comment (placeholders only). */
    public boolean isBlank() {
        for (Query q : queries)
            if (!q.getFormula().isBlank() || !q.getComment().isBlank())
                return false;
        return true;
    }

    public Query get(int index) {
        return queries.get(index);
    }

    public int indexOf(Object query) {
        for (int i = 0; i < queries.size(); i++)
            if (queries.get(i) == query)
                return i;
        return -1;
    }

    @Override
    public Iterator<Query> iterator() {
        return queries.iterator();
    }

    public void insert(Query query, int index) {
        queries.add(index, query);
        query.list = this;
    }

    public void add(Query query) {
        insert(query, queries.size());
    }

    public Query remove(int index) {
        return queries.remove(index);
    }

    public void clear() {
        queries.clear();
    }

    /** The queries as a list (a copy). */
    public List<Query> toList() {
        return new ArrayList<>(queries);
    }

    QueryList copy(Document owner) {
        QueryList c = new QueryList(owner);
        for (Query q : queries) {
            Query qc = q.copy();
            c.queries.add(qc);
            qc.list = c;
        }
        return c;
    }
}
