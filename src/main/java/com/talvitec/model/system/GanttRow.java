/*
 * Names one Gantt row and holds its bars in a private copy of the given list, so later changes to
 * that list do not reach the row.
 */
package com.talvitec.model.system;

import java.util.ArrayList;
import java.util.List;

/** One row of a Gantt chart. */
public final class GanttRow {
    public final String name;
    private final List<GanttBar> bars;

    public GanttRow(String name, List<GanttBar> bars) {
        this.name = name;
        this.bars = new ArrayList<>(bars);
    }

    public int noOfBars() {
        return bars.size();
    }

    public GanttBar getBar(int index) {
        return bars.get(index);
    }
}
