/*
 * When the query editor gains keyboard focus, asks the editor panel to capture its current text.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class QueryEditorFocusListener extends FocusAdapter {
    private final QueryEditorPanel panel;

    QueryEditorFocusListener(final QueryEditorPanel panel) {
        this.panel = panel;
    }

    public final void focusGained(final FocusEvent e) {
        this.panel.captureText();
    }
}
