package com.talvitec.model.system;

import com.talvitec.model.system.concrete.Limit;

/** Gantt chart data of one simulation step: rows of bars. */
public final class GanttChart {
    public int noOfRows() {
        throw new UnsupportedOperationException("not written yet");
    }

    public GanttRow getRow(int index) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Limit maximalNonInfiniteEndTime() {
        throw new UnsupportedOperationException("not written yet");
    }
}
