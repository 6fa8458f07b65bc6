package com.talvitec.engine.protocol.viewmodel;

import com.talvitec.model.system.concrete.ConcreteState;

/** JSON form of a concrete state: the server's encoding and the absolute time. */
public final class ConcreteStateViewModel {
    public Object state;
    public double time;

    public ConcreteStateViewModel() {
    }

    public ConcreteStateViewModel(ConcreteState state) {
        this.state = state.getData();
        this.time = state.getTime();
    }
}
