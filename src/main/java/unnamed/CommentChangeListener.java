/*
 * Copies the comment editor's text into the query being edited whenever the watched document
 * reports an insert, a removal or an attribute change.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class CommentChangeListener implements DocumentListener {
    private final QueryEditorPanel queryEditor;

    CommentChangeListener (final QueryEditorPanel editor) {
        this.queryEditor = editor;
    }

    public final void insertUpdate(final DocumentEvent e) {
        this.pushComment();
    }

    public final void removeUpdate(final DocumentEvent e) {
        this.pushComment();
    }

    public final void changedUpdate(final DocumentEvent e) {
        this.pushComment();
    }

    private void pushComment() {
        // Writes only while a query is loaded and the editor's syncing flag is set; changes made
        // while the flag is off never reach the query.
        if (queryEditor.query != null && this.queryEditor.syncing) {
            queryEditor.query.setComment(this.queryEditor.commentEditor.getText());
        }
    }
}
