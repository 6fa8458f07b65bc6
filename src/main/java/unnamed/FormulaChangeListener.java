/*
 * Copies the formula editor's text into the query being edited whenever the watched document
 * reports an insert, a removal or an attribute change.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FormulaChangeListener implements DocumentListener {
    private final QueryEditorPanel queryEditor;

    FormulaChangeListener(final QueryEditorPanel editor) {
        this.queryEditor = editor;
    }

    public final void insertUpdate(final DocumentEvent e) {
        this.pushFormula();
    }

    public final void removeUpdate(final DocumentEvent e) {
        this.pushFormula();
    }

    public final void changedUpdate(final DocumentEvent e) {
        this.pushFormula();
    }

    private void pushFormula() {
        // Writes only while a query is loaded and the editor's syncing flag is set; changes made
        // while the flag is off never reach the query.
        if (queryEditor.query != null && this.queryEditor.syncing) {
            queryEditor.query.setFormula(this.queryEditor.formulaEditor.getText());
        }
    }
}
