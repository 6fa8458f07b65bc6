package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Checks the syntax of the edited document on the engine. */
final class CheckSyntaxAction extends AbstractAction {
    private SystemInspector frame;

    CheckSyntaxAction(SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        frame.submitDocument();
    }
}
