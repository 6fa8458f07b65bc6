package com.talvitec.engine;

import com.talvitec.model.system.concrete.ConcreteState;

import java.util.List;

/** A concrete run: an initial state and the list of ConcreteTransitionRecord steps after it. */
public final class ConcreteTrace {
    public ConcreteState getInitialState() {
        throw new UnsupportedOperationException("not written yet");
    }

    public List getTransitions() {
        throw new UnsupportedOperationException("not written yet");
    }
}
