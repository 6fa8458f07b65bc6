/*
 * Adds a new LSC template, named from "Scenario", to the editor's document through its command
 * manager, then selects it.
 */
package unnamed;

import com.talvitec.model.core2.InsertNodeCommand;
import com.talvitec.model.core2.lsc.LscTemplate;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Inserts a new LSC template into the document. */
final class AddLscTemplateAction extends AbstractAction {
    private final SystemInspector frame;

    AddLscTemplateAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        EditorTab tab = frame.editorTab;
        LscTemplate template = new LscTemplate();
        template.setProperty("name", tab.nextUniqueName("Scenario"));
        tab.getDocument().getCommandManager().execute(new InsertNodeCommand(tab.getDocument(), template));
        // The selection is set only after the insert command has run, so the selected template is
        // already in the document.
        tab.selection.setValue(template);
    }
}
