package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Focus listener of the number fields in the engine options menu.
 */
final class FieldFocusListener extends FocusAdapter {

    FieldFocusListener() {
    }

    // Selects the whole value so typing replaces it; deferred because a formatted field puts its
    // text back after gaining focus.
    @Override
    public void focusGained(FocusEvent e) {
        JTextComponent field = (JTextComponent) e.getComponent();
        SwingUtilities.invokeLater(field::selectAll);
    }
}
