package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Help ▸ About: shows the "about" message of the release bundle. */
final class AboutAction extends AbstractAction {
    private final SystemInspector frame;

    AboutAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Main.showMessage(frame, "about");
    }
}
