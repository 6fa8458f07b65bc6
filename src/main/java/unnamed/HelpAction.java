package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Help ▸ Help: opens the documentation in a web browser. */
final class HelpAction extends AbstractAction {

    HelpAction() {
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Main.openBrowser(Main.DOCUMENTATION_URL);
    }
}
