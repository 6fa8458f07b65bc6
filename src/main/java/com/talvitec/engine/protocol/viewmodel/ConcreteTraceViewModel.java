package com.talvitec.engine.protocol.viewmodel;

import java.util.List;

/** JSON form of a concrete trace (the uctr file). */
public final class ConcreteTraceViewModel {
    public ConcreteStateViewModel init;
    public List<ConcreteTraceNode> transitions;
}
