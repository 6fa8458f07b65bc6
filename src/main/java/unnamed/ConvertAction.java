package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.PrototypeDocument;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;

/**
 * Converts a model file into another form: it is read as the window reads models and written as
 * Save As writes them, so a name ending in .xta gets the textual form.
 */
final class ConvertAction extends AbstractAction {
    private final SystemInspector frame;

    ConvertAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        final String title = SystemInspector.resourceBundle.getString("si_convert");
        final FileDialogHelper source = new FileDialogHelper(this.frame);
        source.addFilter("xml", "TALVITEC System");
        source.setDirectory(Main.getCurrentDir());
        if (!source.showOpenDialog(title))
            return;
        final FileDialogHelper target = new FileDialogHelper(this.frame);
        target.addFilter("xta,xml", "TALVITEC System");
        target.setDirectory(Main.getCurrentDir());
        if (!target.showSaveDialog(title, "xta"))
            return;
        try {
            new PrototypeDocument().load(source.selectedFile.toURI().toURL(), new ArrayList()).save(target.selectedFile);
        } catch (final IOException ex) {
            Main.errorDialog.show(ex.getMessage());
        }
    }
}
