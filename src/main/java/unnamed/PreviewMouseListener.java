package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** A click on the preview-build banner shows the "preview" message of the release bundle. */
final class PreviewMouseListener extends MouseAdapter {

    PreviewMouseListener() {
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        Main.showMessage((JFrame) SwingUtilities.getWindowAncestor(e.getComponent()), "preview");
    }
}
