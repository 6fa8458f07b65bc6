package unnamed;

import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Counts how often the locations and edges of one process were visited by a trace. */
public class CoverageData {
    // The template of the process, for the names and the totals.
    Template template;
    String processName = "";
    // True while visits are counted and shown.
    boolean enabled;
    // Visits up to the trace position in view (update without depth): what the view marks.
    private final Map<Object, Integer> marks = new HashMap<Object, Integer>();
    // Visits by the whole trace (update with depth): what the coverage report counts.
    private final Map<Object, Integer> visits = new HashMap<Object, Integer>();

    public void enable() {
        this.enabled = true;
    }

    // The trace was replaced: every count starts again.
    public void reset() {
        this.marks.clear();
        this.visits.clear();
    }

    public void mark() {
        this.enabled = true;
        reset();
    }

    public void clear() {
        this.enabled = false;
        reset();
    }

    // element is a location or an edge; delta is +1 or -1.
    public void update(final Object element, final int delta, final int depth) {
        add(this.visits, element, delta);
    }

    public void update(final Object element, final int delta) {
        add(this.marks, element, delta);
    }

    private static void add(final Map<Object, Integer> counts, final Object element, final int delta) {
        if (element == null) {
            return;
        }
        final Integer old = counts.get(element);
        final int count = (old == null ? 0 : old) + delta;
        if (count > 0) {
            counts.put(element, count);
        }
        else {
            counts.remove(element);
        }
    }

    // How often the view marks the element as visited.
    int getMarks(final Object element) {
        final Integer count = this.marks.get(element);
        return count == null ? 0 : count;
    }

    // Names ("process.location") of the locations the trace visited.
    public ArrayList getLocations() {
        return names(Location.class);
    }

    // Names ("process.source -> target") of the edges the trace took.
    public ArrayList getEdges() {
        return names(Edge.class);
    }

    private ArrayList names(final Class<?> kind) {
        final ArrayList<String> names = new ArrayList<String>();
        if (this.template == null) {
            return names;
        }
        int i = 0;
        for (Node n = this.template.getFirst(); n != null; n = n.getNext()) {
            if (kind.isInstance(n)) {
                if (this.visits.containsKey(n)) {
                    final String name = n instanceof Edge ? ((Edge) n).getName() : n.toString();
                    names.add(this.processName + "." + (name.isEmpty() ? "#" + i : name));
                }
                ++i;
            }
        }
        return names;
    }

    public int getLocationCount() {
        return count(Location.class);
    }

    public int getEdgeCount() {
        return count(Edge.class);
    }

    private int count(final Class<?> kind) {
        int count = 0;
        for (Node n = this.template == null ? null : this.template.getFirst(); n != null; n = n.getNext()) {
            if (kind.isInstance(n)) {
                ++count;
            }
        }
        return count;
    }
}
