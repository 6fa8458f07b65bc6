package unnamed;

import com.talvitec.gui.Main;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsbase.util.UserProperties;
import org.freehep.graphicsio.ps.EPSExportFileType;
import org.freehep.graphicsio.ps.EPSGraphics2D;
import org.freehep.graphicsio.ps.PSExportFileType;
import org.freehep.graphicsio.ps.PSGraphics2D;

/**
 * Asks for a picture file and its format settings, then calls export(File) to write it.
 * Subclasses draw what they export through createGraphics.
 */
public abstract class ExportDialog {
    public UserProperties userProperties;
    private String exportPath;

    public ExportDialog() {
        userProperties = createProperties();
    }

    /** The PostScript writer's default settings, as a set the caller may change. */
    public static UserProperties createProperties() {
        return new UserProperties(PSGraphics2D.getDefaultProperties());
    }

    /** The template name becomes the picture's document title. */
    public static void setTemplateName(UserProperties properties, String name) {
        properties.setProperty(PSGraphics2D.TITLE, name);
    }

    public void setExportTitle(String title) {
        setTemplateName(userProperties, title);
    }

    /** The file the dialog suggests first. */
    public void setExportPath(String path) {
        exportPath = path;
    }

    /**
     * Asks for the file (EPS or PostScript), then exports into it. Without an export path the
     * suggestion is name.eps in the export directory. A name without a known ending gets the
     * chosen format's.
     */
    public void showDialog(Component parent, String title, String name) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        FileNameExtensionFilter eps = new FileNameExtensionFilter(new EPSExportFileType().getDescription(), "eps");
        FileNameExtensionFilter ps = new FileNameExtensionFilter(new PSExportFileType().getDescription(), "ps");
        chooser.addChoosableFileFilter(eps);
        chooser.addChoosableFileFilter(ps);
        File suggested = exportPath != null ? new File(exportPath) : new File(Main.getExportDir(), name + ".eps");
        chooser.setFileFilter(suggested.getName().toLowerCase(Locale.ROOT).endsWith(".ps") ? ps : eps);
        chooser.setSelectedFile(suggested);
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
            return;
        File file = chooser.getSelectedFile();
        if (!new FileFormat().supports(file.getName()))
            file = new File(file.getPath() + (chooser.getFileFilter() == ps ? ".ps" : ".eps"));
        userProperties.setProperty(Main.ENCAPSULATED, file.getName().toLowerCase(Locale.ROOT).endsWith(".eps"));
        try {
            export(file);
        } catch (IOException | RuntimeException e) {
            Main.errorDialog.show(file + ": " + e.getMessage());
        }
    }

    // Writes the picture into file; true on success.
    public abstract boolean export(File file) throws IOException;

    protected VectorGraphics createGraphics(OutputStream stream, Dimension size) {
        return createGraphics(stream, size, userProperties);
    }

    /**
     * A PostScript canvas of the given size. With Main.ENCAPSULATED set it writes EPS, whose
     * bounding box is the picture at its own size; otherwise a page the picture is fitted to.
     */
    static VectorGraphics createGraphics(OutputStream stream, Dimension size, Properties properties) {
        boolean encapsulated = Boolean.parseBoolean(properties.getProperty(Main.ENCAPSULATED));
        VectorGraphics g = encapsulated ? new EPSGraphics2D(stream, size) : new PSGraphics2D(new FilterOutputStream(stream) {
            // The writer ends its page without showing it, so printers and viewers showed nothing.
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                out.write("showpage\n".getBytes(StandardCharsets.US_ASCII));
                super.close();
            }
        }, size);
        g.setProperties(properties);
        if (encapsulated) {
            UserProperties fixed = new UserProperties();
            fixed.setProperty(PSGraphics2D.FIT_TO_PAGE, false);
            g.setProperties(fixed);
        }
        return g;
    }
}
