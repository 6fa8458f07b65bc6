package unnamed;

import javax.swing.JPanel;

/** Draws the series of one plot, with a cursor at the current time. */
public class PlotView extends JPanel {

    public void refresh() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setTime(final double time) {
        throw new UnsupportedOperationException("not written yet");
    }
}
