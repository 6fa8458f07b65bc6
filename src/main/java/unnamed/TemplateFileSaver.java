/*
 * Exports the editor's current template to a file. A Template is written with the view options and
 * translator; any other template is treated as an LscTemplate. On success the file's directory is
 * remembered as the export directory and true is returned, and any failure is rethrown unchanged.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.ViewOptions;
import com.talvitec.model.Translator;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.io2.CachedOutputStream;

import java.io.File;
import java.io.OutputStream;

final class TemplateFileSaver extends ExportDialog {
    private ViewOptions viewOptions;
    private Translator translator;
    private DrawingEditor editor;

    TemplateFileSaver(DrawingEditor drawingEditor, ViewOptions viewOptions,
                      Translator translator) {
        editor = drawingEditor;
        this.viewOptions = viewOptions;
        this.translator = translator;
    }

    @Override
    public final boolean export(File file) {
        try {
            OutputStream outputStream = new CachedOutputStream(file);
            if (editor.template instanceof Template) {
                TemplateDrawingEditor.write((Template) editor.template, outputStream, this, null, viewOptions, translator, editor.context);
            } else {
                LscDrawingEditor.writeLsc((LscTemplate) editor.template, outputStream, this, null, editor.context);
            }
            outputStream.close();
            Main.setExportDir(file.getAbsoluteFile().getParentFile());
            return true;
        } catch (Throwable thrown) {
            // The type parameter of rethrow is inferred as RuntimeException here, so checked
            // exceptions escape without a throws clause. The throw keyword only satisfies flow
            // analysis, because rethrow never returns.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
