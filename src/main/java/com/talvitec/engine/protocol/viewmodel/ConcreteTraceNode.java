package com.talvitec.engine.protocol.viewmodel;

import com.talvitec.model.system.concrete.ConcreteTransitionRecord;

/** JSON form of one step of a concrete trace. */
public final class ConcreteTraceNode {
    public ConcreteTraceNode(ConcreteTransitionRecord record) {
    }
}
