/*
 * A borderless window that lists what each row of a Gantt chart shows at one moment in time.
 * showAt builds an HTML label holding the rounded time and one line per row. It then packs the
 * window around that text and places it 12 pixels right of and below the mouse on screen. The one
 * label is created once, and each call replaces its text.
 */
package unnamed;

import com.talvitec.model.system.GanttBar;
import com.talvitec.model.system.GanttChart;
import com.talvitec.model.system.GanttRow;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

/** Shows the bars of a Gantt chart at one time while the mouse button is held. */
final class GanttInfoPopup extends JWindow {
    private final JLabel label = new JLabel();

    GanttInfoPopup() {
        this.label.setOpaque(true);
        this.label.setBackground(new Color(255, 255, 225));
        this.label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(2, 4, 2, 4)));
        getContentPane().add(this.label);
    }

    // One line per row: its name and the value of the bar that covers the time, if any.
    void showAt(final GanttChart chart, final double time, final MouseEvent event) {
        // Rounds to three decimals: 2.34567 becomes 2346 / 1000.0 = 2.346.
        StringBuilder text = new StringBuilder("<html>t = ").append(Math.round(time * 1000.0) / 1000.0);
        for (int k = 0; k < chart.noOfRows(); k++) {
            GanttRow row = chart.getRow(k);
            text.append("<br>").append(row.name).append(": ");
            for (int i = 0; i < row.noOfBars(); i++) {
                GanttBar bar = row.getBar(i);
                // An unbounded end counts as open on that side, so such a bar covers every time on
                // that side; both comparisons are inclusive.
                boolean afterStart = bar.fromTime.isUnbounded() || bar.fromTime.getDoubleValue() <= time;
                boolean beforeEnd = bar.toTime.isUnbounded() || time <= bar.toTime.getDoubleValue();
                if (afterStart && beforeEnd) {
                    text.append(bar.value).append(" [").append(bar.fromTime.isUnbounded() ? "-inf" : Double.toString(bar.fromTime.getDoubleValue()))
                        .append(", ").append(bar.toTime.isUnbounded() ? "inf" : Double.toString(bar.toTime.getDoubleValue())).append("]");
                    // Only the first covering bar of a row is listed; a row with none keeps just
                    // its name and colon.
                    break;
                }
            }
        }
        this.label.setText(text.append("</html>").toString());
        pack();
        Point p = event.getLocationOnScreen();
        setLocation(p.x + 12, p.y + 12);
        setVisible(true);
    }
}
