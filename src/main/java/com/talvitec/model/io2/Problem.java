/*
 * Holds one immutable report: a severity text, a path naming where in the model it arose, an
 * optional source range and a message, which toString joins for display.
 */
package com.talvitec.model.io2;

/** A problem found while reading or building a model: type ("ERROR", "WARNING"), where, what. */
public class Problem {
    private final String type;
    private final String path;
    private final int startLine, startColumn, endLine, endColumn;
    private final String message;

    public Problem(String type, String path, String message) {
        // -1 in all four positions marks a problem without a source range.
        this(type, path, -1, -1, -1, -1, message);
    }

    public Problem(String type, String path, int startLine, int startColumn, int endLine, int endColumn, String message) {
        this.type = type;
        this.path = path;
        this.startLine = startLine;
        this.startColumn = startColumn;
        this.endLine = endLine;
        this.endColumn = endColumn;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndLine() {
        return endLine;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return type + " " + path + (startLine >= 0 ? " " + startLine + ":" + startColumn : "") + ": " + message;
    }
}
