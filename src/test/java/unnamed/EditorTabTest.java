/*
 * Drives the editor tab of the window shared through MainWindowTest, running each step on the
 * event thread with edt. window() takes over the shared frame and shows it. Before each test,
 * fresh() turns grid snapping off, selects the editor tab, starts a new system and clears queued
 * dialog answers and recorded unexpected dialogs. mouse turns model coordinates into canvas pixels
 * and plays press, drag and release, and all lists the shown template's children of one kind.
 * Together they let each test draw with the real tools and then read the model back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static unnamed.MainWindowTest.answers;
import static unnamed.MainWindowTest.doc;
import static unnamed.MainWindowTest.edt;
import static unnamed.MainWindowTest.find;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Template;
import com.talvitec.model.io2.Problem;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The editor tab as a user drives it: project tree, templates, drawing tools, clipboard, problems. */
@Timeout(120)
class EditorTabTest {
    /**
     * Static, because the window is built once in window() and reused by every test.
     */
    static SystemInspector frame;
    static TemplateDrawingEditor canvas;

    @BeforeAll
    static void window() throws Exception {
        MainWindowTest.window();
        frame = MainWindowTest.frame;
        canvas = frame.editorTab.canvas;
        edt(() -> {
            frame.setSize(1200, 800);
            // The frame must be showing: later tests wait for the canvas or text area to own the
            // keyboard focus, which only a showing window can give.
            frame.setVisible(true);
        });
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowTest.close();
    }

    @BeforeEach
    void fresh() throws Exception {
        // snapToGrid is a global option, and one test turns it on. It is reset here so exact
        // coordinates hold in the next test.
        Main.editorOptions.snapToGrid = false;
        edt(() -> {
            frame.tabs.setSelectedComponent(frame.editorTab);
            frame.newSystem();
        });
        // Answers left from an earlier test would otherwise fill the next dialog that opens.
        answers.clear();
        MainWindowTest.unexpected.clear();
    }

    static Template shown() {
        // The tab returns its selection in a more general type, so the cast assumes a plain
        // template is shown.
        return (Template) frame.editorTab.getSelectedTemplate();
    }

    // Presses and releases the mouse at model point (x, y), dragging to (x + dx, y + dy) between.
    static void mouse(Action tool, int x, int y, int dx, int dy, int clicks) throws Exception {
        edt(() -> {
            if (tool != null)
                tool.actionPerformed(null);
            // A model point becomes a pixel as (model − min) × zoom, rounded. For example, with
            // minX 0 and zoom 1.5, x 100 lands on pixel 150.
            final int sx = (int) Math.round((x - canvas.minX) * canvas.zoom), sy = (int) Math.round((y - canvas.minY) * canvas.zoom);
            // The drag offset is scaled by zoom and truncated. A zero offset drags and releases at
            // the press point, which makes the gesture a plain click.
            final int ex = sx + (int) (dx * canvas.zoom), ey = sy + (int) (dy * canvas.zoom);
            // The same click count goes on all three events, so 2 makes the canvas see a
            // double-click.
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, sx, sy, clicks, false, MouseEvent.BUTTON1));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, 0, ex, ey, clicks, false, MouseEvent.BUTTON1));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, ex, ey, clicks, false, MouseEvent.BUTTON1));
        });
    }

    static <T extends Node> List<T> all(Class<T> kind) {
        final List<T> list = new ArrayList<>();
        // Children are visited in insertion order, so get(1) is the second node of that kind to be
        // added.
        for (Node n = shown().getFirst(); n != null; n = n.getNext())
            if (kind.isInstance(n))
                list.add(kind.cast(n));
        return list;
    }

    @Test
    void theTreeShowsAndEditsDeclarationsWithUndoAndRenamesTemplates() throws Exception {
        final DocumentTree tree = find(frame.editorTab, DocumentTree.class);
        edt(() -> doc().setProperty("declaration", "int a;"));
        // Selecting the path document → declaration puts that declaration's text in textEditor.
        edt(() -> tree.setSelectionPath(new TreePath(new Object[] { doc(), doc().getProperty("declaration") })));
        assertEquals("int a;", frame.editorTab.textEditor.getText());
        edt(() -> {
            frame.editorTab.textEditor.setText("int b;");
            // commit writes the edited text into the document as one undoable step, which the undo
            // below reverses.
            frame.editorTab.textEditor.commit();
        });
        assertEquals("int b;", doc().getPropertyValue("declaration"));
        edt(() -> frame.undoAction.actionPerformed(null));
        assertEquals("int a;", doc().getPropertyValue("declaration"));
        // Undo changes the model and the open editor as well.
        assertEquals("int a;", frame.editorTab.textEditor.getText());
        final Template t = (Template) doc().findTemplate("Template");
        edt(() -> {
            // Renaming goes through in-place tree editing. The tree's editor text field is found
            // and filled, and stopEditing applies the new name.
            tree.startEditingAtPath(new TreePath(new Object[] { doc(), t }));
            find(tree, JTextField.class).setText("Renamed");
            tree.stopEditing();
        });
        assertEquals("Renamed", t.getPropertyValue("name"));
    }

    @Test
    void addTemplateHasOneInitialLocationAndDeleteRemovesTheSelectedOne() throws Exception {
        // newSystem already holds "Template", so the added one is named "Template1".
        edt(() -> frame.addTemplateAction.actionPerformed(null));
        final Template added = (Template) doc().findTemplate("Template1");
        assertSame(added, shown());
        assertEquals(1, all(Location.class).size());
        assertEquals(Boolean.TRUE, all(Location.class).get(0).getPropertyValue("init"));
        edt(() -> frame.deleteTemplateAction.actionPerformed(null));
        assertNull(doc().findTemplate("Template1"));
        assertNotNull(doc().findTemplate("Template"));
    }

    @Test
    void drawLocationsOnTheGridConnectThemMoveAndLabelAnEdge() throws Exception {
        edt(() -> frame.addTemplateAction.actionPerformed(null));
        // Index 1, since index 0 is the added template's initial location. With snapping off, the
        // point is kept exactly.
        mouse(frame.locationToolAction, 100, 50, 0, 0, 1);
        assertEquals(List.of(100, 50), List.of(all(Location.class).get(1).getX(), all(Location.class).get(1).getY()));
        Main.editorOptions.snapToGrid = true;
        // Snapping moves 205, 53 to 208, 48. This is consistent with a 16-unit grid: 205 is
        // nearest 13 × 16 and 53 is nearest 3 × 16.
        mouse(frame.locationToolAction, 205, 53, 0, 0, 1);
        final Location b = all(Location.class).get(2);
        assertEquals(List.of(208, 48), List.of(b.getX(), b.getY()));
        // The transition tool takes a click on the source location and then, with the tool
        // unchanged, a click on the target.
        mouse(frame.transitionToolAction, 100, 50, 0, 0, 1);
        mouse(null, 208, 48, 0, 0, 1);
        final Edge edge = all(Edge.class).get(0);
        assertSame(b, edge.getPropertyValue("target"));
        assertSame(all(Location.class).get(1), edge.getPropertyValue("source"));
        // Dragging b by 32, 16 keeps it on the grid, at 240, 64.
        mouse(frame.selectToolAction, 208, 48, 32, 16, 1);
        assertEquals(List.of(240, 64), List.of(b.getX(), b.getY()));
        edt(() -> frame.undoAction.actionPerformed(null));
        assertEquals(208, b.getX());
        // Queued for the dialog the double-click opens. The second and fourth text fields, in
        // collect order, are expected to hold guard and assignment.
        answers.add(d -> {
            final List<JTextField> fields = new ArrayList<>();
            collect(d.getContentPane(), fields);
            fields.get(1).setText("x > 2");
            fields.get(3).setText("x = 0");
            MainWindowTest.button("OK").accept(d);
        });
        // 154, 49 is the midpoint between 100, 50 and 208, 48, so the double-click hits the edge
        // and not a location.
        mouse(frame.selectToolAction, 154, 49, 0, 0, 2);
        assertEquals("x > 2", edge.getPropertyValue("guard"));
        assertEquals("x = 0", edge.getPropertyValue("assignment"));
        // Any dialog that no queued answer handled would show up in unexpected.
        assertEquals(List.of(), MainWindowTest.unexpected);
    }

    // The text fields of a dialog, in order.
    static void collect(java.awt.Container c, List<JTextField> into) {
        // Depth-first in component order, so indices into the list follow the dialog's layout.
        for (java.awt.Component child : c.getComponents())
            if (child instanceof JTextField)
                into.add((JTextField) child);
            else if (child instanceof java.awt.Container)
                collect((java.awt.Container) child, into);
    }

    @Test
    void copyAndPasteThroughTheEditMenuAddACopy() throws Exception {
        edt(() -> frame.addTemplateAction.actionPerformed(null));
        // A click at 0, 0 selects the initial location that copy then takes.
        mouse(frame.selectToolAction, 0, 0, 0, 0, 1);
        // Without a window manager a closed dialog leaves no window active: bring the frame back.
        SymbolicSimulatorTest.waitFor(() -> {
            if (!canvas.isFocusOwner()) {
                frame.toFront();
                canvas.requestFocus();
            }
            return canvas.isFocusOwner();
        });
        // Copy and paste act on the focus owner, which is why the canvas had to hold focus first.
        edt(() -> frame.copyAction.actionPerformed(null));
        edt(() -> frame.pasteAction.actionPerformed(null));
        final List<Location> locations = all(Location.class);
        assertEquals(2, locations.size());
        // The pasted copy sits 16, 16 away from the original at 0, 0. It is not initial, so the
        // template keeps one initial location.
        assertEquals(List.of(16, 16), List.of(locations.get(1).getX(), locations.get(1).getY()));
        assertEquals(Boolean.FALSE, locations.get(1).getPropertyValue("init"));
    }

    @Test
    void editMenuItemsActOnTheFocusedTextWhileTheMenuIsOpen() throws Exception {
        edt(() -> doc().setProperty("declaration", "int a;"));
        // Setting the tab's selection directly opens the declaration in textEditor without the
        // tree.
        edt(() -> frame.editorTab.selection.setValue(doc().getProperty("declaration")));
        final JTextArea text = frame.editorTab.textEditor;
        SymbolicSimulatorTest.waitFor(() -> {
            if (!text.isFocusOwner()) {
                frame.toFront();
                text.requestFocus();
            }
            return text.isFocusOwner();
        });
        // An open menu takes the keyboard focus for itself until it closes.
        final JMenu edit = frame.getJMenuBar().getMenu(1);
        // Opens the Edit menu, index 1 in the bar, as if the user had clicked it.
        edt(() -> MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] { frame.getJMenuBar(), edit, edit.getPopupMenu() }));
        // Waiting until the menu has taken focus means the items below must act on the text that
        // was focused before the menu opened.
        SymbolicSimulatorTest.waitFor(() -> !text.isFocusOwner());
        final List<AbstractButton> items = MainWindowTest.buttons(edit.getPopupMenu(), new ArrayList<>());
        for (String name : List.of("Select All", "Delete"))
            edt(() -> items.stream().filter(b -> name.equals(b.getText())).findFirst().get().doClick());
        // Closes the menu so the next test starts with none open.
        edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
        assertEquals("", text.getText());
    }

    @Test
    void aLocationDraggedUpAndLeftFollowsThePointer() throws Exception {
        edt(() -> frame.addTemplateAction.actionPerformed(null));
        final Location l = all(Location.class).get(0);
        // Dragging the initial location from 0, 0 by −32, −64 has to give negative model
        // coordinates.
        mouse(frame.selectToolAction, 0, 0, -32, -64, 1);
        assertEquals(List.of(-32, -64), List.of(l.getX(), l.getY()));
    }

    @Test
    void buildingReportsOverlappingLocations() throws Exception {
        // The option is global, so its old value is saved and restored in finally, even if an
        // assertion fails.
        final boolean overlaps = Main.mainOptions.checkOverlaps;
        Main.mainOptions.checkOverlaps = true;
        try {
            edt(() -> frame.addTemplateAction.actionPerformed(null));
            // With snapping off, a location at 12, 0 overlaps the initial one at 0, 0.
            mouse(frame.locationToolAction, 12, 0, 0, 0, 1);
            final JList<?> list = find(frame.editorTab, JList.class);
            // Starts a build of the system. The problems list fills in later, so the test polls
            // for it.
            edt(frame::submitUpdate);
            SymbolicSimulatorTest.waitFor(() -> list.getModel().getSize() > 0);
            // location[1] is the location just drawn. The problem points at its name.
            assertEquals("/nta/template[Template1]/location[1]/name", ((Problem) list.getModel().getElementAt(0)).getPath());
            assertEquals(List.of(), MainWindowTest.unexpected);
        } finally {
            Main.mainOptions.checkOverlaps = overlaps;
        }
    }
}
