/*
 * Creates a new template named with the next unique name built from "Template" and gives it a
 * single initial location at (0, 0). It inserts the template into the document through the command
 * manager, under the editor tab's parent element, and then adds it to the tab's template list.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.InsertTemplateCommand;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Template;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NewTemplateAction extends AbstractAction {
    private SystemInspector frame;

    NewTemplateAction(SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        EditorTab tab = this.frame.editorTab;
        String name = tab.nextUniqueName("Template");
        Document doc = tab.getDocument();
        Template template = doc.createTemplate();
        Location location = template.createLocation();
        location.setProperty("init", Boolean.TRUE);
        location.setProperty("x", 0);
        location.setProperty("y", 0);
        // The location and the name are set before the insert command runs, so the template is
        // complete when it enters the document.
        template.insert(location, null);
        template.setProperty("name", name);
        doc.getCommandManager().execute(new InsertTemplateCommand(doc, tab.getParentElement(), template));
        tab.templateList.addTemplate(template);
    }
}
