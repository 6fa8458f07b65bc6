package unnamed;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/** A yes/no question with a fixed title. */
public final class ChoiceDialog {
    private final JFrame owner;
    private final String title;

    public ChoiceDialog(JFrame owner, String title) {
        this.owner = owner;
        this.title = title;
    }

    // True only when the user answers yes.
    public boolean confirm(String message) {
        return JOptionPane.showConfirmDialog(owner, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }
}
