package com.talvitec.engine;

import com.talvitec.model.system.concrete.ConcreteState;
import java.util.List;

/** A concrete run: an initial state and the list of ConcreteTransitionRecord steps after it. */
public final class ConcreteTrace {
    private final ConcreteState initialState;
    private final List transitions;

    public ConcreteTrace(ConcreteState initialState, List transitions) {
        this.initialState = initialState;
        this.transitions = transitions;
    }

    public ConcreteState getInitialState() {
        return initialState;
    }

    public List getTransitions() {
        return transitions;
    }
}
