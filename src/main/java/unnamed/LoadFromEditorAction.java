/*
 * A Swing action that calls the system inspector's submitUpdate each time it fires, and keeps no
 * state beyond that inspector.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Sends the editor's document to the engine. */
final class LoadFromEditorAction extends AbstractAction {
    private SystemInspector frame;

    LoadFromEditorAction(SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        frame.submitUpdate();
    }
}
