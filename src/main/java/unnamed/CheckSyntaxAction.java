package unnamed;

import com.talvitec.model.core2.Document;

import com.talvitec.engine.Engine;

import java.util.ArrayList;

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
        final Document doc = frame.getCloneOfDocument();
        frame.engine.submit(new AbstractVerifier() {
            public void run(Engine engine) {
                frame.checkSystem(doc, new ArrayList());
            }
        });
    }
}
