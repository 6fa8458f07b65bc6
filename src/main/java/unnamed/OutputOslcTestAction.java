package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.talvitec.oslc.AuthoredVersionedResource;

/**
 * The "output OSLC test" button of the test-case generation panel: uploads the test cases.
 */
final class OutputOslcTestAction extends AbstractAction {
    private final CoveragePanel panel;

    OutputOslcTestAction(final CoveragePanel panel) {
        this.panel = panel;
    }

    // The cases are written as "Save" names them, then sent as one multipart request to the upload
    // address, with the picked suite as its "suite" parameter; the server's answer is shown.
    public final void actionPerformed(final ActionEvent e) {
        try {
            final File dir = Files.createTempDirectory("talvitec-upload").toFile();
            this.panel.generator.writeTestCases(dir, this.panel.shownResults);
            final File[] files = dir.listFiles();
            Arrays.sort(files);
            final AuthoredVersionedResource suite = this.panel.inspector.oslcSuite;
            final MultipartUploader uploader = new MultipartUploader(new URL(Main.oslcUploadOptions.registryURI
                    + (suite == null ? "" : "?suite=" + URLEncoder.encode(suite.getAbout().toString(), StandardCharsets.UTF_8))));
            for (final File file : files) {
                uploader.addFile(file.getName(), Files.readString(file.toPath()));
                file.delete();
            }
            dir.delete();
            JOptionPane.showMessageDialog(this.panel, String.join("\n", (List<String>) uploader.finish()));
        } catch (final IOException | RuntimeException ex) {
            JOptionPane.showMessageDialog(this.panel, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
