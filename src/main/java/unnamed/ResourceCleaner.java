package unnamed;

/** Releases what the program holds before it exits. */
public final class ResourceCleaner {

    private ResourceCleaner() {
    }

    public static void clean() {
        throw new UnsupportedOperationException("not written yet");
    }
}
