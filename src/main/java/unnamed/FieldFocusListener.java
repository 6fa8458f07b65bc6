package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Focus listener of the number fields in the engine options menu.
 */
final class FieldFocusListener extends FocusAdapter {

    FieldFocusListener() {
    }

    @Override
    public void focusGained(FocusEvent e) {
        throw new UnsupportedOperationException("not written yet");
    }
}
