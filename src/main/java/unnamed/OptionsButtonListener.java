package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Does nothing without a query. On the first press for a query with no settings, derives them from
 * engineOptions and marks the icon. After that, toggles the menu below the button.
 */
final class OptionsButtonListener implements ActionListener {
    private final QueryEditorPanel queryEditor;

    OptionsButtonListener(final QueryEditorPanel editor) {
       this.queryEditor = editor;
    }

    public final void actionPerformed(final ActionEvent e) {
        QueryEditorPanel view;
        if ((view = this.queryEditor).query != null) {
            if (view.query.getSettings() == null) {
                view.query.setSettings(view.query.deriveSettings(view.engineOptions));
                view.updateOptionsIcon(true);
            }
            if (view.optionsMenu.isVisible()) {
                view.optionsMenu.setVisible(false);
            } else {
                view.optionsMenu.show(view.optionsButton, 0, view.optionsButton.getBounds().height);
            }
        }
    }
}
