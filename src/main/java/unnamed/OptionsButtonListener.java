/*
 * Toggles the options popup below the options button for the query currently being edited. On
 * first use, a query without settings gets settings derived from the editor's engine options, and
 * the options icon is updated to match. With no query loaded, a click does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OptionsButtonListener implements ActionListener {
    private final QueryEditorPanel queryEditor;

    OptionsButtonListener(final QueryEditorPanel editor) {
       this.queryEditor = editor;
    }

    public final void actionPerformed(final ActionEvent e) {
        if (queryEditor.query != null) {
            if (queryEditor.query.getSettings() == null) {
                queryEditor.query.setSettings(queryEditor.query.deriveSettings(queryEditor.engineOptions));
                queryEditor.updateOptionsIcon(true);
            }
            if (queryEditor.optionsMenu.isVisible()) {
                queryEditor.optionsMenu.setVisible(false);
            } else {
                // The popup is placed at the button's left edge, offset down by the button's
                // height so it opens just below it.
                queryEditor.optionsMenu.show(queryEditor.optionsButton, 0, queryEditor.optionsButton.getBounds().height);
            }
        }
    }
}
