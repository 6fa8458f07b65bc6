/*
 * Removes the template selected in the editor through the document's command manager, so undo puts
 * it back in its old place. The selection then moves to the project row.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Deletes the selected template as one undo step. */
final class DeleteTemplateAction extends AbstractAction {
    private final SystemInspector frame;

    DeleteTemplateAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        EditorTab tab = frame.editorTab;
        AbstractTemplate template = tab.getSelectedTemplate();
        Document doc = tab.getDocument();
        // Only a template lying directly under the shown document is removed.
        if (template == null || doc == null || template.getParent() != doc)
            return;
        doc.getCommandManager().execute(new DrawingEditor.RemoveNode(doc, template));
        tab.selection.setValue(doc);
    }
}
