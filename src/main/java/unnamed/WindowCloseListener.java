package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.WindowConstants;

/**
 * Closing the main window goes through SystemInspector.exit. The frame itself does nothing on
 * close, so a cancelled exit leaves it open.
 */
final class WindowCloseListener extends WindowAdapter {
    private final SystemInspector frame;

    WindowCloseListener(SystemInspector frame) {
        this.frame = frame;
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        frame.exit();
    }
}
