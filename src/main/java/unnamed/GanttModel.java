package unnamed;

import com.talvitec.model.system.GanttChart;

import java.util.ArrayList;
import java.util.List;

/** One Gantt chart per simulation step, and the time the chart views mark. */
public final class GanttModel {
    public List charts = new ArrayList();
    public int currentIndex = 0;
    double currentTime = 0.0;
    private static final GanttChart EMPTY = new GanttChart(new ArrayList());

    public void setCurrentTime(final double time) {
        this.currentTime = time;
    }

    // The chart of the current step; an empty chart before the first step.
    public GanttChart getChart() {
        if (this.charts.isEmpty()) {
            return EMPTY;
        }
        return (GanttChart) this.charts.get(Math.min(this.currentIndex, this.charts.size() - 1));
    }
}
