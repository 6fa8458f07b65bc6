package unnamed;

/** The kinds of elements drawn in an LSC template. */
public enum LscElementKind {
}
