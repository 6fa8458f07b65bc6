package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Server menu item: switches to the connection named by the item's action command. */
final class ConnectionAction extends AbstractAction {
    private SystemInspector frame;

    ConnectionAction(SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        frame.setConnection(actionEvent.getActionCommand());
    }
}
