package unnamed;

import java.util.ArrayList;

/** Counts how often the locations and edges of one process were visited by a trace. */
public class CoverageData {

    public void enable() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void reset() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void mark() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void clear() {
        throw new UnsupportedOperationException("not written yet");
    }

    // element is a location or an edge; delta is +1 or -1.
    public void update(final Object element, final int delta, final int depth) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void update(final Object element, final int delta) {
        throw new UnsupportedOperationException("not written yet");
    }

    public ArrayList getLocations() {
        throw new UnsupportedOperationException("not written yet");
    }

    public ArrayList getEdges() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getLocationCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getEdgeCount() {
        throw new UnsupportedOperationException("not written yet");
    }
}
