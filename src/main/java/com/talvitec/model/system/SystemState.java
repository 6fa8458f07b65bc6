package com.talvitec.model.system;

import com.talvitec.engine.protocol.JsonMessageWriter;
import java.util.List;
import java.util.Map;

/**
 * A state of a system as the server encodes it; its locations are indexed by process. The server's
 * object is kept as is, so it can be sent back and written to trace files.
 */
public abstract class SystemState {
    protected final TalvitecSystem system;
    protected final Map<String, Object> data;
    private final SystemLocation[] locations;

    protected SystemState(TalvitecSystem system, Map<String, Object> data) {
        this.system = system;
        this.data = data;
        List locs = (List) data.get("locs");
        locations = new SystemLocation[locs.size()];
        for (int i = 0; i < locations.length; i++)
            locations[i] = system.getProcess(i).getLocation(((Number) locs.get(i)).intValue());
    }

    public SystemLocation[] getLocations() {
        return locations;
    }

    /** Values of the variables in the system's variable order. */
    public int[] getVariableValues() {
        List vars = (List) data.get("vars");
        int[] v = new int[vars == null ? 0 : vars.size()];
        for (int i = 0; i < v.length; i++)
            v[i] = ((Number) vars.get(i)).intValue();
        return v;
    }

    /** The server's encoding of the state. */
    public Map<String, Object> getData() {
        return data;
    }

    public TalvitecSystem getSystem() {
        return system;
    }

    public String toJson() {
        return JsonMessageWriter.toJson(data);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && toJson().equals(((SystemState) o).toJson());
    }

    @Override
    public int hashCode() {
        return toJson().hashCode();
    }

    /** "(P.loc, Q.loc) n=1 m=0" */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < locations.length; i++)
            sb.append(i > 0 ? ", " : "").append(system.getProcess(i).getName()).append('.').append(locations[i]);
        sb.append(')');
        int[] v = getVariableValues();
        for (int i = 0; i < v.length && i < system.getNoOfVariables(); i++)
            sb.append(' ').append(system.getVariableName(i)).append('=').append(v[i]);
        return sb.toString();
    }
}
