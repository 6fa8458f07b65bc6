/*
 * Extends a SystemEdge with the values chosen for its select bindings, used to compare the edges
 * of a transition and to build their wire map.
 */
package com.talvitec.model.system;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An edge taking part in a transition, with its select values. */
public final class SystemEdgeSelect extends SystemEdge {
    private final List select;

    public SystemEdgeSelect(SystemEdge edge, List select) {
        super(edge.getProcess(), edge.getIndex(), edge.getEdge());
        // A null select list becomes empty; otherwise the values are copied, so later changes to
        // the caller's list do not affect this edge.
        this.select = select == null ? new ArrayList() : new ArrayList(select);
    }

    public boolean isTheSame(SystemEdgeSelect other) {
        // Equal when process index, edge index and select values match; values are compared as
        // longs, so an Integer 2 and a Long 2 count as equal.
        return other != null && other.getProcess().getIndex() == getProcess().getIndex()
                && other.getIndex() == getIndex() && numbers(other.select).equals(numbers(select));
    }

    private static List<Long> numbers(List l) {
        List<Long> out = new ArrayList<>();
        for (Object o : l)
            out.add(((Number) o).longValue());
        return out;
    }

    /** The edge reference of the wire protocol. */
    public Map<String, Object> toJson() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("process", getProcess().getIndex());
        m.put("template", getProcess().getTemplateName());
        m.put("edge", getIndex());
        m.put("select", select);
        return m;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SystemEdgeSelect && isTheSame((SystemEdgeSelect) o);
    }

    @Override
    public int hashCode() {
        // Leaves out the select values, so edges differing only in them share a hash, which keeps
        // it consistent with equals.
        return getProcess().getIndex() * 31 + getIndex();
    }

    @Override
    public String toString() {
        return select.isEmpty() ? super.toString() : super.toString() + " " + select;
    }
}
