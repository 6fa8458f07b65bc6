package unnamed;

import java.util.ArrayList;

import javax.swing.JDialog;

/** Shows per process how many locations and edges a trace covered. */
public final class CoverageDialog extends JDialog {

    public CoverageDialog(final String title) {
        setTitle(title);
    }

    public void addProcess(final String name, final int steps, final ArrayList locations, final int locationCount,
            final ArrayList edges, final int edgeCount) {
        throw new UnsupportedOperationException("not written yet");
    }
}
