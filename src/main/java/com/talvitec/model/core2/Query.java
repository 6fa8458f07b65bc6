/*
 * A checkable query that holds formula and comment text, an optional engine "settings" property
 * and the latest result. Text edits and new results reach the registered QueryListeners, and
 * deriveSettings stacks query, document and engine settings into one prototype chain.
 */
package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.List;

import com.talvitec.engine.EngineOptions;

/** A query: formula, comment, optional "settings" and the last result. */
public class Query extends Element {
    private String formula;
    private String comment;
    private QueryResult result = new QueryResult();
    /**
     * Set by QueryList when the query is inserted or copied; it is how the query finds its
     * document.
     */
    QueryList list;
    private final List<QueryListener> queryListeners = new ArrayList<>();

    public Query() {
        this("", "");
    }

    public Query(String formula, String comment) {
        this.formula = formula == null ? "" : formula;
        this.comment = comment == null ? "" : comment;
    }

    public String getFormula() {
        return formula;
    }

    public String getComment() {
        return comment;
    }

    /** A user edit: tells the query's listeners with replayed=false. */
    public void setFormula(String formula) {
        // No event fires when the text is unchanged.
        if (setText(formula, comment))
            fireQueryChanged();
    }

    public void setComment(String comment) {
        if (setText(formula, comment))
            fireQueryChanged();
    }

    /** Sets both texts without telling the query listeners; true when something changed. */
    boolean setText(String formula, String comment) {
        // null counts as empty, so setting null over "" is no change.
        formula = formula == null ? "" : formula;
        comment = comment == null ? "" : comment;
        if (formula.equals(this.formula) && comment.equals(this.comment))
            return false;
        this.formula = formula;
        this.comment = comment;
        return true;
    }

    private void fireQueryChanged() {
        // Iterates a snapshot, so a listener may add or remove listeners while being told.
        for (QueryListener l : queryListeners.toArray(new QueryListener[0]))
            l.queryChanged(this, false);
    }

    /** The formula on one line, cut to 60 characters. */
    public String getShortFormula() {
        // Whitespace runs collapse to one space; a 100-character result keeps 57 characters plus
        // "...", 60 in all.
        String s = formula.trim().replaceAll("\\s+", " ");
        return s.length() > 60 ? s.substring(0, 57) + "..." : s;
    }

    public QueryResult getResult() {
        return result;
    }

    public void setResult(QueryResult result) {
        this.result = result;
        // Fires even when the same result is set again.
        for (QueryListener l : queryListeners.toArray(new QueryListener[0]))
            l.resultsChanged(this, result);
    }

    public EngineSettings getSettings() {
        return (EngineSettings) getPropertyValue("settings");
    }

    public void setSettings(EngineSettings settings) {
        setProperty("settings", settings);
    }

    /**
     * The settings to check this query with: its own over the document's over the engine's
     * defaults.
     */
    public EngineSettings deriveSettings(EngineOptions options) {
        EngineSettings base = options == null ? null : options.getDefaultSettings();
        Document doc = getDocument();
        EngineSettings[] layers = {doc == null ? null : doc.getSettings(), getSettings()};
        // Each layer is copied and chained on top of the previous one: with document option A and
        // query option B, the result holds B, inherits A, then the engine defaults. The copies
        // leave the stored settings' prototypes untouched.
        for (EngineSettings layer : layers) {
            if (layer != null) {
                EngineSettings s = layer.copy();
                s.setPrototype(base);
                base = s;
            }
        }
        // With no layers and no defaults an empty set is returned, never null.
        return base != null ? base : new EngineSettings(null);
    }

    public void addQueryListener(QueryListener listener) {
        if (!queryListeners.contains(listener))
            queryListeners.add(listener);
    }

    public void removeQueryListener(QueryListener listener) {
        queryListeners.remove(listener);
    }

    @Override
    public Document getDocument() {
        return list == null ? null : list.getDocument();
    }

    /** Same texts and settings, no listeners, unchecked result. */
    Query copy() {
        Query q = new Query(formula, comment);
        // Only a locally set "settings" is copied; an inherited one is not.
        EngineSettings s = getLocalProperty("settings") == null ? null : getSettings();
        if (s != null)
            q.setProperty("settings", s.copy());
        return q;
    }

    @Override
    public String toString() {
        return formula;
    }
}
