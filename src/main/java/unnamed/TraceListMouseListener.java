package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * A double-click on a trace entry loads that trace into the simulator.
 */
final class TraceListMouseListener  extends MouseAdapter {
    private CoveragePanel panel;

    TraceListMouseListener(final CoveragePanel panel) {
        this.panel = panel;
    }

    public final void mouseClicked(final MouseEvent event) {
        final int select;
        if ((select = ((JList) event.getComponent()).getSelectedIndex()) == -1) {
            return;
        }

        final CoveragePanel mainFrame;
        final Object selectedObj;
        // Single clicks and entries that are not TraceFeedback are ignored.
        if (event.getClickCount() != 2 || !((selectedObj = (mainFrame = this.panel).traceListModel.get(select)) instanceof TraceFeedback)) {
            return;
        }

        final TraceFeedback feedback = (TraceFeedback) selectedObj;
        mainFrame.traceSink.loadTrace(feedback.transitions, feedback.index);
    }
}
