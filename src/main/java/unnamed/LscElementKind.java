package unnamed;

/** The kinds of elements drawn in an LSC template, in the order of LscTemplate.TYPES. */
public enum LscElementKind {
    INSTANCE, MESSAGE, CONDITION, UPDATE, PRECHART
}
