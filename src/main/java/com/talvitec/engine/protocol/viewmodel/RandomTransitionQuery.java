package com.talvitec.engine.protocol.viewmodel;

/** Request for a random transition from a concrete state. */
public final class RandomTransitionQuery {
    /** Random: uniform pick of edge and delay. Stochastic: by the model's stochastic semantics. */
    public enum RandomSemantics {
        Random,
        Stochastic
    }
}
