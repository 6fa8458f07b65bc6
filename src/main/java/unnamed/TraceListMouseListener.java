/*
 * Double-clicking a trace entry in the coverage panel's list loads that trace's transitions and
 * index into the simulator panel. Single clicks, clicks with nothing selected, and header or text
 * entries are ignored.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

final class TraceListMouseListener  extends MouseAdapter {
    private CoveragePanel panel;

    TraceListMouseListener(final CoveragePanel panel) {
        this.panel = panel;
    }

    public final void mouseClicked(final MouseEvent event) {
        final int index;
        if ((index = ((JList) event.getComponent()).getSelectedIndex()) == -1) {
            return;
        }

        final Object selected;
        // The list entry is fetched only for double clicks, and only TraceFeedback entries carry
        // transitions to load.
        if (event.getClickCount() != 2 || !((selected = this.panel.traceListModel.get(index)) instanceof TraceFeedback)) {
            return;
        }

        final TraceFeedback feedback = (TraceFeedback) selected;
        this.panel.traceSink.loadTrace(feedback.transitions, feedback.index);
    }
}
