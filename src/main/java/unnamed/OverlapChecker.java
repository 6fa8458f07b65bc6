/*
 * Walks a template's nodes, gathers its locations in node order and adds a WARNING problem to the
 * caller's list for every pair whose circles overlap. The distance test in overlap uses the
 * drawing radius R. Each problem's path names the later location of the pair by its index in the
 * gathered list.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.io2.Problem;

import java.util.ArrayList;
import java.util.List;

/** Visits a document and adds a problem for each pair of overlapping locations. */
final class OverlapChecker extends AbstractVisitor {
    private final ArrayList problems;

    OverlapChecker(SystemInspector frame, ArrayList problems) {
        this.problems = problems;
    }

    // Two locations overlap when their circles do: centres closer than two radii.
    @Override
    public final void visitTemplate(AbstractTemplate template) {
        List<Location> locations = new ArrayList<>();
        for (Node n = template.getFirst(); n != null; n = n.getNext())
            if (n instanceof Location)
                locations.add((Location) n);
        for (int i = 0; i < locations.size(); i++) {
            // With j below i, each unordered pair is compared exactly once and no location is
            // compared with itself.
            for (int j = 0; j < i; j++) {
                Location a = locations.get(j), b = locations.get(i);
                if (overlap(a, b))
                    problems.add(new Problem("WARNING", "/nta/template[" + template + "]/location[" + i + "]/name",
                            "Location " + label(b, i) + " overlaps location " + label(a, j)));
            }
        }
    }

    static boolean overlap(Location a, Location b) {
        double dx = a.getX() - b.getX(), dy = a.getY() - b.getY();
        // Squared distances avoid a square root: centres 3 and 4 apart give 25, an overlap once
        // 4·R² exceeds 25. Circles that just touch, at exactly 2R, are not reported because the
        // test is strict.
        return dx * dx + dy * dy < 4.0 * TemplateDrawingEditor.R * TemplateDrawingEditor.R;
    }

    private static String label(Location l, int index) {
        String name = l.toString();
        // An unnamed location is labelled by its list index, such as "#2".
        return name.isEmpty() ? "#" + index : name;
    }
}
