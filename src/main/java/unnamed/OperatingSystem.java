package unnamed;

import java.util.Locale;

/** The platform families the program tells apart. */
public enum OperatingSystem {
    LINUX, MACOS, WIN, SUNOS;

    // Read from "os.name"; other Unix-like systems count as LINUX.
    public static OperatingSystem current() {
        final String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.startsWith("windows"))
            return WIN;
        if (os.startsWith("mac") || os.startsWith("darwin"))
            return MACOS;
        if (os.startsWith("sunos") || os.startsWith("solaris"))
            return SUNOS;
        return LINUX;
    }
}
