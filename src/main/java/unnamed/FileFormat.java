package unnamed;

import java.util.Locale;

/** The picture formats templates can be exported to (PostScript and EPS). */
public final class FileFormat {

    public FileFormat() {
    }

    // Decided by the file name's extension, ignoring case.
    public boolean supports(String fileName) {
        final String name = fileName.toLowerCase(Locale.ROOT);
        return name.endsWith(".eps") || name.endsWith(".ps");
    }
}
