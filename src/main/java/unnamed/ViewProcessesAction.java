/*
 * Builds a check box for each process view of the selected tab, ticked when that view is not
 * hidden, and shows them in an OK/Cancel dialog. On OK the ticks are inverted back into hidden
 * flags and handed to the tab.
 */
package unnamed;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Chooses the processes shown in the simulator tabs. */
final class ViewProcessesAction extends AbstractAction {
    private final SystemInspector frame;

    ViewProcessesAction(SystemInspector frame) {
        this.frame = frame;
    }

    // One check box per process view of the selected simulator tab; OK shows the checked ones.
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The selected tab is assumed to be a TabPanel, and its process views to line up index by
        // index with the array from saveHidden.
        final TabPanel tab = (TabPanel) frame.tabs.getSelectedComponent();
        final boolean[] hidden = tab.saveHidden();
        final JPanel panel = new JPanel(new GridLayout(0, 1));
        final JCheckBox[] boxes = new JCheckBox[hidden.length];
        for (int i = 0; i < hidden.length; ++i) {
            boxes[i] = new JCheckBox(tab.processViews[i].name, !hidden[i]);
            panel.add(boxes[i]);
        }
        // Cancel or closing the dialog returns here, leaving the tab's hidden set untouched.
        if (JOptionPane.showConfirmDialog(frame, new JScrollPane(panel),
                SystemInspector.resourceBundle.getString("si_viewProcesses"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            return;
        // A box shows visibility, so its state is negated to get the hidden flag again.
        for (int i = 0; i < hidden.length; ++i)
            hidden[i] = !boxes[i].isSelected();
        tab.setHidden(hidden);
    }
}
