/*
 * Covers LSC scenario templates in a window of its own, built from MainWindowTest.options and a
 * new SystemInspector instead of the shared frame. drag picks an LSC tool and plays press, drag
 * and release on the LSC canvas in raw pixels. parts renders each child of a template with its
 * source and target. model writes MODEL, a plain template P plus scenario S with two instances, a
 * message and a condition, into the test's temporary directory. The tests draw, undo, redo, save
 * and reload, export EPS pictures, build for the symbolic simulator, check syntax, and confirm
 * that no LSC tool is reachable while Main.LSC is off.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SymbolicSimulatorTest.waitFor;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.PrototypeDocument;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.system.EmptyTranslator;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JList;

import org.freehep.graphicsbase.util.UserProperties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** LSC templates: drawing with the LSC tools, pictures, and the scenario view of a built system. */
@Timeout(120)
class LscTemplateTest {
    /**
     * The condition "n == 0" uses the declared int n, so the model as written checks cleanly. The
     * syntax test edits labels to break it.
     */
    static final String MODEL = "<nta><declaration>int n;</declaration><template><name>P</name>"
            + "<location id='a' x='0' y='0'/><init ref='a'/></template>"
            + "<lsctemplate><name>S</name><declaration></declaration>"
            + "<instance id='i0' x='100' y='40' name='A'/><instance id='i1' x='300' y='40' name='B'/>"
            + "<message id='m' y='120' source='i0' target='i1' label='hello'/>"
            + "<condition id='c' y='180' source='i0' target='i1' label='n == 0'/></lsctemplate>"
            + "<system>system P;</system></nta>";
    static SystemInspector frame;
    @TempDir
    Path dir;

    @BeforeAll
    static void window() throws Exception {
        MainWindowTest.options();
        MainWindowTest.edt(() -> {
            frame = new SystemInspector();
            frame.setSize(1200, 800);
            frame.setVisible(true);
            frame.newSystem();
        });
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowTest.edt(() -> frame.dispose());
    }

    static Document doc() {
        // Read from the holder on every call, because newSystem and loadSystem replace the
        // document.
        return (Document) frame.documentHolder.value;
    }

    // Chooses the tool, then presses at (x1, y1) and releases at (x2, y2) on the LSC canvas.
    static void drag(Action tool, int x1, int y1, int x2, int y2) throws Exception {
        // Unlike EditorTabTest.mouse, the points go to the canvas as pixels, with no zoom or
        // offset conversion.
        final LscDrawingEditor c = frame.editorTab.lscCanvas;
        MainWindowTest.edt(() -> {
            tool.actionPerformed(null);
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x1, y1, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
        });
    }

    static List<String> parts(Node template) {
        final List<String> list = new ArrayList<>();
        for (Node n = template.getFirst(); n != null; n = n.getNext()) {
            final Object s = n.getPropertyValue("source"), t = n.getPropertyValue("target");
            // Writes each child as its text followed by source and target when present, for
            // example "m Instance1 Instance2". A child without them is just its text.
            list.add(n + (s == null ? "" : " " + s) + (t == null ? "" : " " + t));
        }
        return list;
    }

    File model() throws Exception {
        // The same file name each time, so each call overwrites the file with the unchanged MODEL.
        final File f = dir.resolve("lsc.xml").toFile();
        Files.writeString(f.toPath(), MODEL);
        return f;
    }

    @Test
    void drawUndoRedoSaveAndReopen() throws Exception {
        MainWindowTest.edt(() -> {
            frame.tabs.setSelectedComponent(frame.editorTab);
            frame.addLscTemplateAction.actionPerformed(null);
        });
        // With an LSC template shown, the LSC tools are enabled and the location tool is not.
        assertTrue(frame.instanceLineToolAction.isEnabled() && !frame.locationToolAction.isEnabled());
        // Zero-length drags act as clicks, placing instance lines at x 100 and x 300.
        drag(frame.instanceLineToolAction, 100, 60, 100, 60);
        drag(frame.instanceLineToolAction, 300, 60, 300, 60);
        // A message from the first instance line to the second at y 120. The condition follows at
        // y 180.
        drag(frame.messageToolAction, 100, 120, 300, 120);
        drag(frame.conditionToolAction, 100, 180, 300, 180);
        drag(frame.updateToolAction, 300, 240, 300, 240);
        // The prechart box from 48, 100 to 352, 200 spans both lines and encloses the message and
        // the condition.
        drag(frame.prechartToolAction, 48, 100, 352, 200);
        final LscTemplate t = (LscTemplate) frame.editorTab.lscCanvas.template;
        // Children are listed in drawing order, with the default texts "m", "true" and "update".
        final List<String> drawn = List.of("Instance1", "Instance2", "m Instance1 Instance2", "true Instance1 Instance2",
                "update Instance2", "prechart");
        assertEquals(drawn, parts(t));
        // One undo removes only the last drawn element, the prechart.
        MainWindowTest.edt(() -> frame.undoAction.actionPerformed(null));
        assertEquals(drawn.subList(0, 5), parts(t));
        MainWindowTest.edt(() -> frame.redoAction.actionPerformed(null));
        final File file = dir.resolve("saved.xml").toFile();
        // Saved, then loaded by a new PrototypeDocument, so the check covers the file rather than
        // the window's copy.
        doc().save(file);
        final Document again = new PrototypeDocument().load(file.toURI().toURL());
        assertEquals(drawn, parts(again.findTemplate((String) t.getPropertyValue("name"))));
    }

    @Test
    void picturesFromTheEditorAndTheCommandLineShowTheChart() throws Exception {
        MainWindowTest.edt(() -> {
            frame.tabs.setSelectedComponent(frame.editorTab);
            frame.loadSystem(model().toURI().toURL());
            frame.editorTab.selection.setValue(doc().findTemplate("S"));
        });
        final File file = dir.resolve("s.eps").toFile();
        // One picture comes from the editor's saver for the shown canvas, the other from
        // LscExporter at scale 1.0, both encapsulated.
        final TemplateFileSaver saver = new TemplateFileSaver(frame.editorTab.lscCanvas, Main.editorOptions, new EmptyTranslator());
        saver.userProperties.setProperty(Main.ENCAPSULATED, true);
        saver.export(file);
        final UserProperties up = ExportDialog.createProperties();
        up.setProperty(Main.ENCAPSULATED, true);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        LscExporter.export((LscTemplate) doc().findTemplate("S"), out, new FileFormat(), up, 1.0);
        // ISO-8859-1 maps each byte to one char, so the exported bytes can be searched as text.
        for (String eps : new String[] { Files.readString(file.toPath()), out.toString("ISO-8859-1") })
            // Glyphs are drawn as outlines: look for the name boxes' and the condition's fill colours.
            assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0") && eps.contains(".650980 .784314 .941176 RG")
                    && eps.contains("1.00000 .941176 .690196 RG"), eps.substring(0, 200));
    }

    @Test
    void theSymbolicSimulatorShowsTheScenarioOfTheBuiltSystem() throws Exception {
        waitFor(() -> frame.serverAvailable);
        MainWindowTest.edt(() -> frame.loadSystem(model().toURI().toURL()));
        // Availability is awaited around the load so the build for the simulator tab has a server.
        waitFor(() -> frame.serverAvailable);
        MainWindowTest.edt(() -> frame.tabs.setSelectedComponent(frame.symbolicSimulatorTab));
        // The view appears only after the system has been built, hence the polling.
        waitFor(() -> MainWindowTest.find(frame.symbolicSimulatorTab, ScenarioView.class) != null);
        final ScenarioView view = MainWindowTest.find(frame.symbolicSimulatorTab, ScenarioView.class);
        assertNotNull(view);
        assertTrue(view.getPreferredSize().width > 200, view.getPreferredSize().toString());
    }

    @Test
    void checkSyntaxListsAWrongLabelAtItsElement() throws Exception {
        waitFor(() -> frame.serverAvailable);
        // The scenario's name is no identifier and its message has no label: only the condition is wrong.
        final File f = model();
        // The scenario name gets a space, the message loses its label, and the condition's label
        // becomes the undeclared "hello".
        Files.writeString(f.toPath(), MODEL.replace("<name>S<", "<name>my S<").replace("'hello'", "''").replace("'n == 0'", "'hello'"));
        MainWindowTest.edt(() -> {
            frame.tabs.setSelectedComponent(frame.editorTab);
            frame.loadSystem(f.toURI().toURL());
        });
        waitFor(() -> frame.serverAvailable);
        final JList<?> list = MainWindowTest.find(frame.editorTab, JList.class);
        MainWindowTest.edt(() -> frame.checkSyntaxAction.actionPerformed(null));
        waitFor(() -> list.getModel().getSize() > 0);
        final Problem p = (Problem) list.getModel().getElementAt(0);
        // Exactly one problem is expected, the condition's label, so neither the name nor the
        // empty message label is reported.
        assertEquals(List.of(1, "/nta/lsctemplate[my S]/condition[0]/label", "Unknown identifier: hello"),
                List.of(list.getModel().getSize(), p.getPath(), p.getMessage()));
        // Selecting the problem highlights its element. highlight indexes the canvas's element
        // objects, and that one must be the condition labelled "hello".
        MainWindowTest.edt(() -> list.setSelectedIndex(0));
        final LscDrawingEditor c = frame.editorTab.lscCanvas;
        assertEquals("hello", String.valueOf(c.elements.objects[c.highlight]));
    }

    @Test
    void withoutThePropertyTheLscToolsAreNotInTheWindow() {
        // The test holds only while the LSC property is off.
        assertFalse(Main.LSC);
        final List<Action> lsc = List.of(frame.instanceLineToolAction, frame.messageToolAction, frame.conditionToolAction,
                frame.updateToolAction, frame.prechartToolAction, frame.addLscTemplateAction);
        // Buttons are gathered from the content pane and the menu bar. Each menu then adds its
        // popup's items to the same list.
        final List<AbstractButton> all = MainWindowTest.buttons(frame.getContentPane(), new ArrayList<>());
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
            all.add(frame.getJMenuBar().getMenu(i));
        // The bound is re-read on every pass, so menus added by an earlier pass are expanded too,
        // reaching nested submenus.
        for (int i = 0; i < all.size(); i++)
            if (all.get(i) instanceof javax.swing.JMenu)
                MainWindowTest.buttons(((javax.swing.JMenu) all.get(i)).getPopupMenu(), all);
        // Confirms that the gathering found ordinary tools before the absence check is trusted.
        assertTrue(all.stream().anyMatch(b -> b.getAction() == frame.locationToolAction));
        assertTrue(all.stream().noneMatch(b -> b.getAction() != null && lsc.contains(b.getAction())));
    }
}
