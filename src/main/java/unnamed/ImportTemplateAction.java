/*
 * Lets the user pick a system file, loads it into a separate document and copies its
 * timed-automata templates into the open document. actionPerformed runs the file dialog, stores
 * the chosen folder as the next import folder, loads the file and collects its Template nodes.
 * When there is more than one template, it asks which ones to keep. importTemplates then moves
 * each chosen template into the current document through its command manager and adds it to the
 * editor's template list.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.InsertTemplateCommand;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.PrototypeDocument;
import com.talvitec.model.core2.Template;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import java.awt.BorderLayout;

/** Imports a template from another system file. */
final class ImportTemplateAction extends AbstractAction {
    private final SystemInspector frame;

    ImportTemplateAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        final FileDialogHelper chooser = new FileDialogHelper(frame);
        chooser.addFilter("xml", "TALVITEC System");
        chooser.setDirectory(Main.getImportDir());
        // Cancelling the dialog ends the action with nothing changed.
        if (!chooser.showOpenDialog(SystemInspector.resourceBundle.getString("si_importTemplate")))
            return;
        // This is stored before loading, so the folder is remembered even when the file then fails
        // to load.
        Main.setImportDir(chooser.selectedFile.getAbsoluteFile().getParentFile());
        final Document source;
        try {
            source = new PrototypeDocument().load(chooser.selectedFile.toURI().toURL(), new ArrayList());
        } catch (IOException ex) {
            // A load failure shows the exception message and leaves the open document untouched.
            Main.errorDialog.show(ex.getMessage());
            return;
        }
        // Timed-automata templates only: InsertTemplateCommand takes a Template.
        final List<Template> templates = new ArrayList<>();
        for (Node n = source.getFirst(); n != null; n = n.getNext())
            if (n instanceof Template)
                templates.add((Template) n);
        // With zero or one template no question is asked; an empty list makes importTemplates loop
        // over nothing.
        if (templates.size() > 1) {
            // With several templates the user picks the ones to take; all are preselected.
            final JList<Template> list = new JList<>(templates.toArray(new Template[0]));
            list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            list.setSelectionInterval(0, templates.size() - 1);
            final JPanel panel = new JPanel(new BorderLayout(0, 4));
            panel.add(new JLabel(SystemInspector.resourceBundle.getString("si_importTemplateChoose")), BorderLayout.NORTH);
            panel.add(new JScrollPane(list), BorderLayout.CENTER);
            if (JOptionPane.showConfirmDialog(frame, panel,
                    SystemInspector.resourceBundle.getString("si_importTemplate"),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
                return;
            // Only the selected entries are kept, in their file order; selecting none leaves the
            // list empty, so nothing is imported.
            templates.retainAll(list.getSelectedValuesList());
        }
        importTemplates(source, templates);
    }

    // Each template leaves its own file's document and is inserted by a command, so Undo takes it
    // out again. A name the document already uses gets a number added.
    void importTemplates(Document source, List<Template> templates) {
        final EditorTab editor = frame.editorTab;
        final Document doc = frame.getDocument();
        for (Template template : templates) {
            // The template is detached from the loaded document before it goes into this one.
            source.remove(template);
            final String name = (String) template.getPropertyValue("name");
            // A template without a name is renamed too, using "Template" as the base for the
            // unique name.
            if (name == null || doc.findTemplate(name) != null)
                template.setProperty("name", editor.nextUniqueName(name == null ? "Template" : name));
            // The template list is updated separately, after the command has inserted the template
            // into the document.
            doc.getCommandManager().execute(new InsertTemplateCommand(doc, editor.getParentElement(), template));
            editor.templateList.addTemplate(template);
        }
    }
}
