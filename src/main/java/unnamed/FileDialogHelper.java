package unnamed;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Open and save dialogs over one JFileChooser that keeps its directory between uses. After a
 * confirmed dialog the chosen file is in selectedFile.
 */
final class FileDialogHelper {
    private final Component owner;
    private final JFileChooser chooser = new JFileChooser();
    File selectedFile;

    FileDialogHelper(Component owner) {
        this.owner = owner;
    }

    // extensions is a comma-separated list without dots, e.g. "ta,xta,xml". The first filter
    // added is the one selected.
    void addFilter(String extensions, String description) {
        final FileNameExtensionFilter filter = new FileNameExtensionFilter(
                description + " (*." + extensions.replace(",", ", *.") + ")", extensions.split(","));
        chooser.addChoosableFileFilter(filter);
        if (chooser.getChoosableFileFilters().length <= 2)
            chooser.setFileFilter(filter);
    }

    void setDirectory(File directory) {
        chooser.setCurrentDirectory(directory);
    }

    void setSelectedFile(File file) {
        selectedFile = file;
        chooser.setSelectedFile(file);
    }

    // Forgets the chosen file; the directory is kept.
    void reset() {
        selectedFile = null;
        chooser.setSelectedFile(null);
    }

    boolean showOpenDialog(String title) {
        chooser.setDialogTitle(title);
        if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION)
            return false;
        selectedFile = chooser.getSelectedFile();
        return true;
    }

    // A chosen name without an extension gets defaultExtension.
    boolean showSaveDialog(String title, String defaultExtension) {
        chooser.setDialogTitle(title);
        if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION)
            return false;
        File file = chooser.getSelectedFile();
        if (defaultExtension != null && !file.getName().contains("."))
            file = new File(file.getParentFile(), file.getName() + "." + defaultExtension);
        selectedFile = file;
        return true;
    }

    String getPath() {
        return selectedFile.getPath();
    }

    OutputStream openOutputStream() throws IOException {
        return new FileOutputStream(selectedFile);
    }
}
