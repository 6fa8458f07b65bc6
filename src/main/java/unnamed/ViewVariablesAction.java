package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Chooses the variables shown in the selected simulator tab (enabled only while one is shown). */
final class ViewVariablesAction extends AbstractAction {
    private final SystemInspector frame;

    ViewVariablesAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ((TabPanel) frame.tabs.getSelectedComponent()).refreshVariables();
    }
}
