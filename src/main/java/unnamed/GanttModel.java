package unnamed;

import com.talvitec.model.system.GanttChart;

import java.util.ArrayList;
import java.util.List;

/** One Gantt chart per simulation step, and the time the chart views mark. */
public final class GanttModel {
    public List charts = new ArrayList();
    public int currentIndex = 0;
    double currentTime = 0.0;

    public void setCurrentTime(final double time) {
        throw new UnsupportedOperationException("not written yet");
    }

    public GanttChart getChart() {
        throw new UnsupportedOperationException("not written yet");
    }
}
