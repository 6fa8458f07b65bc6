package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Edits the list of engine server connections. */
final class ConfigureConnectionsAction extends AbstractAction {
    private SystemInspector frame;

    ConfigureConnectionsAction(SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        throw new UnsupportedOperationException("not written yet");
    }
}
