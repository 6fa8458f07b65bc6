package unnamed;

import com.talvitec.gui.ViewOptions;
import com.talvitec.model.Translator;
import com.talvitec.model.core2.Template;

import java.io.OutputStream;

import org.freehep.graphicsbase.util.UserProperties;

/** The drawing editor of a timed-automaton template, and its picture export. */
public class ProcessCoverageData extends DrawingEditor {

    // Command-line export: format and properties given directly.
    public static void export(Template template, OutputStream stream, FileFormat format,
            UserProperties properties, ViewOptions options, Translator translator, double scale) {
        throw new UnsupportedOperationException("not written yet");
    }

    // Export from the editor: format and properties come from the dialog unless given.
    public static void write(Template template, OutputStream stream, ExportDialog dialog,
            UserProperties properties, ViewOptions options, Translator translator, Object context) {
        throw new UnsupportedOperationException("not written yet");
    }
}
