package com.talvitec.model.system;

import com.talvitec.model.system.concrete.Limit;

/**
 * One bar of a Gantt row: value 0 draws red, 1 green, other values a hue. The pixel bounds are
 * filled in by the panel that draws it.
 */
public final class GanttBar {
    public int value;
    public Limit fromTime;
    public Limit toTime;
    public int xStart;
    public int yStart;
    public int xEnd;
    public int yEnd;

    public GanttBar(int value, Limit fromTime, Limit toTime) {
        this.value = value;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }
}
