package unnamed;

/** Extra behaviour attached to a project tree. */
final class DocumentTreeSupport {
    private final DocumentTree tree;

    DocumentTreeSupport(DocumentTree tree) {
        this.tree = tree;
    }
}
