package com.talvitec.engine.protocol.viewmodel;

import com.talvitec.model.system.concrete.ConcreteState;

/** JSON form of a concrete state. */
public final class ConcreteStateViewModel {
    public ConcreteStateViewModel(ConcreteState state) {
    }
}
