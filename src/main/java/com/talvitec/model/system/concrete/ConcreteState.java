package com.talvitec.model.system.concrete;

import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.TalvitecSystem;
import java.util.List;
import java.util.Map;

/** A concrete state: locations, variable and clock values, and its absolute time. */
public final class ConcreteState extends SystemState {
    private double time;

    public ConcreteState(TalvitecSystem system, Map<String, Object> data, double time) {
        super(system, data);
        this.time = time;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    /** Clock values in the system's clock order without the reference clock. */
    public double[] getClockValues() {
        List clocks = (List) data.get("clocks");
        double[] v = new double[clocks == null ? 0 : clocks.size()];
        for (int i = 0; i < v.length; i++)
            v[i] = ((Number) clocks.get(i)).doubleValue();
        return v;
    }

    /** How long the state may delay. */
    public Limit getInvariant() {
        Map inv = (Map) data.get("invariant");
        if (inv == null || inv.get("value") == null)
            return new Limit();
        return new Limit(((Number) inv.get("value")).doubleValue(), Boolean.TRUE.equals(inv.get("strict")));
    }

    /** One line: locations, variables, clocks and time. */
    public String traceFormat() {
        StringBuilder sb = new StringBuilder(toString());
        double[] c = getClockValues();
        for (int i = 0; i < c.length && i + 1 < system.getNoOfClocks(); i++)
            sb.append(' ').append(system.getClockName(i + 1)).append('=').append(c[i]);
        return sb.append(" t=").append(time).toString();
    }
}
