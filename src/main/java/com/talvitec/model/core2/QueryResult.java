package com.talvitec.model.core2;

import java.util.ArrayList;

import com.talvitec.engine.CannotEvaluateException;

/**
 * The outcome of checking one query. A new result is unchecked. getResult gives it as one
 * letter: 'T' satisfied, 'F' not satisfied, 'M' maybe satisfied, 'm' maybe not satisfied,
 * 'E' failed with an exception, 'N' not checked.
 */
public class QueryResult {
    /** Problems the engine reported while checking. */
    public ArrayList errors = new ArrayList();
    private QueryValue.Status status = QueryValue.Status.Unchecked;
    private CannotEvaluateException exception;
    private String timestamp;
    private String message;
    private EngineSettings settings;

    public QueryResult() {
    }

    public QueryResult(QueryValue.Status status) {
        this.status = status;
    }

    public QueryValue.Status getStatus() {
        return status;
    }

    public char getResult() {
        switch (status) {
            case Satisfied: return 'T';
            case NotSatisfied: return 'F';
            case MaybeSatisfied: return 'M';
            case MaybeNotSatisfied: return 'm';
            default: return exception != null ? 'E' : 'N';
        }
    }

    public CannotEvaluateException getException() {
        return exception;
    }

    /** Marks the check as failed: the status becomes Unchecked. */
    public void setException(CannotEvaluateException exception) {
        this.exception = exception;
        if (exception != null)
            status = QueryValue.Status.Unchecked;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public EngineSettings getSettings() {
        return settings;
    }

    public void setSettings(EngineSettings settings) {
        this.settings = settings;
    }

    @Override
    public String toString() {
        String s = status.toString();
        if (exception != null)
            s += ": " + exception.getMessage();
        else if (message != null && !message.isEmpty())
            s += ": " + message;
        return s;
    }
}
