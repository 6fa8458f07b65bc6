package com.talvitec.model.core2;

/**
 * Changes a query's formula and comment. The edit has usually already been typed into the query
 * when the command runs; setText grows the command with later edits of the same query.
 */
public class SetQueryCommand implements Command {
    private final Query query;
    private final String oldFormula, oldComment;
    private String newFormula, newComment;

    public SetQueryCommand(Query query, String oldFormula, String oldComment, String newFormula, String newComment) {
        this.query = query;
        this.oldFormula = oldFormula;
        this.oldComment = oldComment;
        this.newFormula = newFormula;
        this.newComment = newComment;
    }

    /** The query changed. */
    public Query getQuery() {
        return query;
    }

    /** Merges a later edit of the same query into this step. */
    public void setText(String formula, String comment) {
        newFormula = formula;
        newComment = comment;
        query.setText(formula, comment);
    }

    @Override
    public void execute() {
        query.setText(newFormula, newComment);
    }

    @Override
    public void undo() {
        query.setText(oldFormula, oldComment);
    }

    @Override
    public Element getModifiedElement() {
        return query;
    }
}
