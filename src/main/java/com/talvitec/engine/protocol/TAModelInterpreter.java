/*
 * Turns server references into the system's model objects: interpretEdge checks a process index,
 * an optional template name and an edge index against the system, and the trace methods chain
 * states and edges into SymbolicTransition lists or a ConcreteTrace. Every reference is resolved
 * against the system passed at construction.
 */
package com.talvitec.engine.protocol;

import com.talvitec.engine.ConcreteTrace;
import com.talvitec.engine.EngineException;
import com.talvitec.engine.protocol.viewmodel.ConcreteTraceNode;
import com.talvitec.engine.protocol.viewmodel.ConcreteTraceViewModel;
import com.talvitec.model.system.Process;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteTransitionRecord;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTransition;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Resolves the server's references (process index, template name, edge index) to the system's elements. */
public final class TAModelInterpreter {
    private final TalvitecSystem system;

    public TAModelInterpreter(TalvitecSystem system) {
        this.system = system;
    }

    /** One edge reference: {"process","template","edge","select"}. */
    public SystemEdgeSelect interpretEdge(Map ref) {
        int p = ((Number) ref.get("process")).intValue();
        int e = ((Number) ref.get("edge")).intValue();
        // Each check throws EngineException; with two processes, a reference with process 2 fails
        // with "No process 2 in the system".
        if (p < 0 || p >= system.getNoOfProcesses())
            throw new EngineException("No process " + p + " in the system");
        Process process = system.getProcess(p);
        Object template = ref.get("template");
        // A null or absent template skips this check; otherwise it must equal the process's
        // template name.
        if (template != null && !template.equals(process.getTemplateName()))
            throw new EngineException("Process " + process.getName() + " is no instance of " + template);
        if (e < 0 || e >= process.getEdges().size())
            throw new EngineException("No edge " + e + " in template " + process.getTemplateName());
        // The select list is passed on as given and may be null.
        return new SystemEdgeSelect(process.getEdge(e), (List) ref.get("select"));
    }

    /** A list of edge references; null stays null. */
    public SystemEdgeSelect[] interpretEdges(List refs) {
        // Null comes back for the initial step, which has no edges.
        if (refs == null)
            return null;
        SystemEdgeSelect[] out = new SystemEdgeSelect[refs.size()];
        for (int i = 0; i < out.length; i++)
            out[i] = interpretEdge((Map) refs.get(i));
        return out;
    }

    public SymbolicState interpretSymbolicState(Object state) {
        // A null state stays null; otherwise the map goes to SymbolicState together with the
        // system.
        return state == null ? null : new SymbolicState(system, (Map) state);
    }

    public ConcreteState interpretConcreteState(Object state, double time) {
        return state == null ? null : new ConcreteState(system, (Map) state, time);
    }

    /** A symbolic trace [{"edges":null,"target":S0},{"edges":[..],"target":S1},..] as SymbolicTransitions. */
    public ArrayList interpretSymbolicTrace(List steps) {
        ArrayList out = new ArrayList();
        // Starts null, so the first step becomes a transition with no source holding the initial
        // state; each target then becomes the next step's source.
        SymbolicState source = null;
        for (Object o : steps) {
            Map step = (Map) o;
            SymbolicState target = interpretSymbolicState(step.get("target"));
            out.add(new SymbolicTransition(source, interpretEdges((List) step.get("edges")), target));
            source = target;
        }
        return out;
    }

    public ConcreteTrace interpretConcreteTrace(ConcreteTraceViewModel trace) {
        ConcreteState init = interpretConcreteState(trace.init.state, trace.init.time);
        List records = new ArrayList();
        // A trace with no transitions list yields an empty record list after the initial state.
        if (trace.transitions != null)
            for (ConcreteTraceNode n : trace.transitions)
                records.add(new ConcreteTransitionRecord(n.delay, interpretEdges(n.edges),
                        interpretConcreteState(n.target.state, n.target.time)));
        return new ConcreteTrace(init, records);
    }
}
