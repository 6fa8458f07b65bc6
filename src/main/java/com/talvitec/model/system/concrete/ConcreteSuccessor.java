package com.talvitec.model.system.concrete;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.model.system.GanttChart;

/** The engine's answer for a concrete step: the state reached and the choices from it. */
public final class ConcreteSuccessor {
    public ConcreteState getState() {
        throw new UnsupportedOperationException("not written yet");
    }

    public ConcreteTransition[] getTransitions() {
        throw new UnsupportedOperationException("not written yet");
    }

    public double getMaxDelay() {
        throw new UnsupportedOperationException("not written yet");
    }

    /** The evaluation error met while computing the step, or null. */
    public CannotEvaluateException getException() {
        throw new UnsupportedOperationException("not written yet");
    }

    public GanttChart getGanttChart() {
        throw new UnsupportedOperationException("not written yet");
    }
}
