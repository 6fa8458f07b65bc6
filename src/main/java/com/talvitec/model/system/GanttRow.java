package com.talvitec.model.system;

/** One row of a Gantt chart. */
public final class GanttRow {
    public int noOfBars() {
        throw new UnsupportedOperationException("not written yet");
    }

    public GanttBar getFromNum(int index) {
        throw new UnsupportedOperationException("not written yet");
    }
}
