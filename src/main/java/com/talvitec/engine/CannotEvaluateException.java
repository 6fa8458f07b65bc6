package com.talvitec.engine;

/**
 * An expression of the model could not be evaluated; the fields give the place in the model.
 */
public class CannotEvaluateException extends RuntimeException {
    public String errorPath = "";
    public String errorContext = "";
    public int startLine;
    public int startColumn;
    public int endLine;
    public int endColumn;

    public CannotEvaluateException(String message) {
        super(message);
    }
}
