package unnamed;

import com.talvitec.model.core2.lsc.LscTemplate;

import java.io.OutputStream;

import org.freehep.graphicsbase.util.UserProperties;

/** Draws an LSC template into a picture file without a window (command-line export). */
public final class LscExporter {

    private LscExporter() {
    }

    public static void export(LscTemplate template, OutputStream stream, FileFormat format,
            UserProperties properties, double scale) {
        java.awt.geom.Rectangle2D bounds = LscDrawingEditor.pictureBounds(template);
        LscDrawingEditor.draw(ExportDialog.createGraphics(stream, LscDrawingEditor.pictureSize(bounds, scale), properties),
                template, bounds, scale);
    }
}
