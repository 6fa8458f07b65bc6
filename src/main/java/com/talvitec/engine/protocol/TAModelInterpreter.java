package com.talvitec.engine.protocol;

import com.talvitec.engine.ConcreteTrace;
import com.talvitec.engine.protocol.viewmodel.ConcreteTraceViewModel;
import com.talvitec.model.system.TalvitecSystem;

/** Resolves the references in view models to the processes, edges and locations of a system. */
public final class TAModelInterpreter {
    private final TalvitecSystem system;

    public TAModelInterpreter(TalvitecSystem system) {
        this.system = system;
    }

    public ConcreteTrace interpretConcreteTrace(ConcreteTraceViewModel trace) {
        throw new UnsupportedOperationException("not written yet");
    }
}
