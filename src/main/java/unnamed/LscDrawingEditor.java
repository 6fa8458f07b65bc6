package unnamed;

import com.talvitec.model.core2.lsc.LscTemplate;

import java.io.OutputStream;

import org.freehep.graphicsbase.util.UserProperties;

/** The drawing editor of an LSC template, and its picture export. */
public class LscDrawingEditor extends DrawingEditor {

    public static void writeLsc(LscTemplate template, OutputStream stream, ExportDialog dialog,
            UserProperties properties, Object context) {
        throw new UnsupportedOperationException("not written yet");
    }
}
