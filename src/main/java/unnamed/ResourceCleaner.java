package unnamed;

import java.awt.Window;

/** Releases what the program holds before it exits: the native resources of its windows. */
public final class ResourceCleaner {

    private ResourceCleaner() {
    }

    public static void clean() {
        for (final Window window : Window.getWindows())
            window.dispose();
    }
}
