package com.talvitec.model.system.concrete;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.model.system.GanttChart;

/** The engine's answer for a concrete step: the state reached and the choices from it. */
public final class ConcreteSuccessor {
    private final ConcreteState state;
    private final ConcreteTransition[] transitions;
    private final double maxDelay;
    private final CannotEvaluateException exception;
    private final GanttChart ganttChart;

    public ConcreteSuccessor(ConcreteState state, ConcreteTransition[] transitions, double maxDelay,
            CannotEvaluateException exception, GanttChart ganttChart) {
        this.state = state;
        this.transitions = transitions;
        this.maxDelay = maxDelay;
        this.exception = exception;
        this.ganttChart = ganttChart;
    }

    public ConcreteState getState() {
        return state;
    }

    public ConcreteTransition[] getTransitions() {
        return transitions;
    }

    public double getMaxDelay() {
        return maxDelay;
    }

    /** The evaluation error met while computing the step, or null. */
    public CannotEvaluateException getException() {
        return exception;
    }

    public GanttChart getGanttChart() {
        return ganttChart;
    }
}
