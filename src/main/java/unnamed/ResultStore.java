package unnamed;

/** Keeps the verification results of the main window. */
public final class ResultStore {

    public ResultStore() {
    }
}
