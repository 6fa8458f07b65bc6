package com.talvitec.engine.protocol.viewmodel;

import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.concrete.ConcreteTransitionRecord;
import java.util.ArrayList;
import java.util.List;

/** JSON form of one step of a concrete trace: delay, edge references (null for none), target. */
public final class ConcreteTraceNode {
    public double delay;
    public List edges;
    public ConcreteStateViewModel target;

    public ConcreteTraceNode() {
    }

    public ConcreteTraceNode(ConcreteTransitionRecord record) {
        delay = record.getDelay();
        if (record.getEdges() != null) {
            edges = new ArrayList();
            for (SystemEdgeSelect e : record.getEdges())
                edges.add(e.toJson());
        }
        target = new ConcreteStateViewModel(record.getTarget());
    }
}
