package com.talvitec.model.system;

import com.talvitec.model.system.concrete.Limit;
import java.util.ArrayList;
import java.util.List;

/** Gantt chart data of one simulation step: rows of bars. */
public final class GanttChart {
    private final List<GanttRow> rows;

    public GanttChart(List<GanttRow> rows) {
        this.rows = new ArrayList<>(rows);
    }

    public int noOfRows() {
        return rows.size();
    }

    public GanttRow getRow(int index) {
        return rows.get(index);
    }

    /** The latest bounded end time of any bar; 0 when there is none. */
    public Limit maximalNonInfiniteEndTime() {
        Limit max = new Limit(0, false);
        for (GanttRow row : rows)
            for (int i = 0; i < row.noOfBars(); i++) {
                Limit to = row.getBar(i).toTime;
                if (to != null && !to.isUnbounded() && to.getValue() > max.getValue())
                    max = to;
            }
        return max;
    }
}
