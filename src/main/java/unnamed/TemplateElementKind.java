package unnamed;

/** The kinds of elements drawn in a timed-automaton template. */
public enum TemplateElementKind {
    LOCATION, EDGE, BRANCHPOINT
}
