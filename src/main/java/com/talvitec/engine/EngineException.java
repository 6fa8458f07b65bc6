package com.talvitec.engine;

/** Failure reported by the engine or its connection. Unchecked, since jobs call the engine without try. */
public class EngineException extends RuntimeException {
    public EngineException(String message) {
        super(message);
    }

    public EngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
