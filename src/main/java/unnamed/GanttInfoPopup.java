package unnamed;

import com.talvitec.model.system.GanttChart;

import java.awt.event.MouseEvent;

import javax.swing.JWindow;

/** Shows the bars of a Gantt chart at one time while the mouse button is held. */
final class GanttInfoPopup extends JWindow {

    GanttInfoPopup() {
    }

    void showAt(final GanttChart chart, final double time, final MouseEvent event) {
        throw new UnsupportedOperationException("not written yet");
    }
}
