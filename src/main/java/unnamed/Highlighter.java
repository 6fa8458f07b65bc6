package unnamed;

/** Marks the locations and edges of the symbolic simulator's process views. */
final class Highlighter {
    private final SymbolicSimulatorPanel panel;

    Highlighter(final SymbolicSimulatorPanel panel) {
        this.panel = panel;
    }

    void clear() {
        for (final ProcessView view : this.panel.processViews) {
            view.setEdge(null);
        }
    }
}
