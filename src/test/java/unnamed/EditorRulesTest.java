/*
 * Tests two editor rules that need no window, on a model built directly in one template t.
 * Deleting a location through the command manager also removes its edges, and undo puts them back.
 * Problem paths such as "/nta/template[P]/location[1]/invariant" resolve to the element they name.
 * The helpers create and insert locations and edges, and count walks the template's child chain.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.PrototypeDocument;
import com.talvitec.model.core2.Template;

import java.util.Set;

import org.junit.jupiter.api.Test;

/** Rules of the template editor that need no window. */
class EditorRulesTest {
    private final Document doc = new Document(new PrototypeDocument());
    private final Template t = doc.createTemplate();

    private Location location(int x, int y) {
        Location l = t.createLocation();
        l.setProperty("x", x);
        l.setProperty("y", y);
        // Inserting into t makes the location a child that count and indexOf can see.
        t.insert(l, null);
        return l;
    }

    private Edge edge(Location s, Location d) {
        Edge e = t.createEdge();
        e.setProperty("source", s);
        e.setProperty("target", d);
        // Source and target are set before the edge is inserted, so it joins the template already
        // connected.
        t.insert(e, null);
        return e;
    }

    private int count() {
        int n = 0;
        // Walks the sibling chain from getFirst, so locations and edges are counted alike.
        for (Node c = t.getFirst(); c != null; c = c.getNext())
            n++;
        return n;
    }

    @Test
    void deletingALocationDeletesItsEdgesAndUndoRestoresThem() {
        t.setProperty("name", "P");
        doc.insert(t, null);
        Location a = location(0, 0), b = location(100, 0), c = location(200, 0);
        edge(a, b);
        edge(b, c);
        Edge keep = edge(a, c);
        doc.getCommandManager().execute(TemplateDrawingEditor.deleteCommand(t, Set.of(b)));
        // Three locations and three edges make six children. Deleting b also takes a→b and b→c,
        // which leaves a, c and keep: three.
        assertEquals(3, count());
        assertTrue(t.indexOf(keep) >= 0);
        assertEquals(-1, t.indexOf(b));
        doc.getCommandManager().undo();
        // One undo restores b together with both of its edges, so the whole delete is a single
        // command.
        assertEquals(6, count());
        assertTrue(t.indexOf(b) >= 0);
    }

    @Test
    void problemPathsPointAtTheirElement() {
        t.setProperty("name", "P");
        doc.insert(t, null);
        location(0, 0);
        Location second = location(50, 0);
        Edge e = edge(second, second);
        // Indices count each kind separately. The second location is location[1], and the only
        // edge is transition[0] although it is the third child.
        assertSame(second, EditorTab.resolve(doc, "/nta/template[P]/location[1]/invariant"));
        assertSame(e, EditorTab.resolve(doc, "/nta/template[P]/transition[0]/guard"));
        assertSame(doc.getProperty("system"), EditorTab.resolve(doc, "/nta/system"));
        assertSame(t.getProperty("declaration"), EditorTab.resolve(doc, "/nta/template[P]/declaration"));
        // A path outside /nta resolves to nothing.
        assertNull(EditorTab.resolve(doc, "formula"));
    }
}
