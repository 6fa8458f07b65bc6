package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsbase.util.UserProperties;

/**
 * Asks for a picture file and its format settings, then calls export(File) to write it.
 * Subclasses draw what they export through createGraphics.
 */
public abstract class ExportDialog {
    public UserProperties userProperties;

    public ExportDialog() {
    }

    public static UserProperties createProperties() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void setTemplateName(UserProperties properties, String name) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setExportTitle(String title) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setExportPath(String path) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void showDialog(Component parent, String title, String name) {
        throw new UnsupportedOperationException("not written yet");
    }

    // Writes the picture into file; true on success.
    public abstract boolean export(File file) throws IOException;

    protected VectorGraphics createGraphics(OutputStream stream, Dimension size) {
        throw new UnsupportedOperationException("not written yet");
    }
}
