package unnamed;

import java.awt.Frame;

/** Lets the user choose which variables a simulator shows. */
final class VariableSelectionDialog {

    private VariableSelectionDialog() {
    }

    // visible is updated in place; true when the user confirmed.
    static boolean select(final Frame owner, final String title, final String[] names, final boolean[] visible) {
        throw new UnsupportedOperationException("not written yet");
    }
}
