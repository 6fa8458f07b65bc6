package unnamed;

import java.awt.Color;

import javax.swing.JPanel;

/** Fills the corner between the Gantt row names and the time ruler. */
public final class GanttCorner extends JPanel {

    public GanttCorner() {
        setBackground(Color.WHITE);
    }
}
