/*
 * Shows a modal OK/Cancel dialog with one check box per variable name, ticked from the given
 * flags. The flags are written back only on OK.
 */
package unnamed;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Lets the user choose which variables a simulator shows. */
final class VariableSelectionDialog {

    private VariableSelectionDialog() {
    }

    // visible is updated in place; true when the user confirmed.
    static boolean select(final Frame owner, final String title, final String[] names, final boolean[] visible) {
        final JPanel panel = new JPanel(new GridLayout(0, 1));
        final JCheckBox[] boxes = new JCheckBox[names.length];
        // visible must be at least as long as names, since each box reads its flag by the same
        // index.
        for (int i = 0; i < names.length; ++i) {
            boxes[i] = new JCheckBox(names[i], visible[i]);
            panel.add(boxes[i]);
        }
        final JScrollPane scroll = new JScrollPane(panel);
        // Height is 30 plus 24 per name, capped at 400: 5 names give 150, 20 or more give 400.
        scroll.setPreferredSize(new java.awt.Dimension(250, Math.min(400, 30 + 24 * names.length)));
        // Cancel or closing the dialog returns before the loop below, so visible stays as it was.
        if (JOptionPane.showConfirmDialog(owner, scroll, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return false;
        }
        for (int i = 0; i < names.length; ++i) {
            visible[i] = boxes[i].isSelected();
        }
        return true;
    }
}
