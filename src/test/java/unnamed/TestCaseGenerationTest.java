/*
 * Opens the test-case panel from the Tools menu of a SystemInspector and checks what its
 * generation, loading, saving and upload actions produce for a small three-location model. One
 * window and panel serve every test, and openFromTools reopens the panel and resets the
 * generator's model and both lists before each one. Generation actions run on the event thread and
 * are checked straight after. Actions that open a chooser or message are started with invokeLater,
 * and their window is then found by polling.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.Main;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Test-case generation from the Tools menu, on three locations in a line and one edge back. */
@Timeout(120)
class TestCaseGenerationTest {
    /**
     * P runs A to B to C and back to A, and only the first two edges carry comment code. The first
     * edge also adds 1 to n, so step_a($(n)) comes out as step_a(1) in the expected files. The
     * TEST_PREFIX and TEST_POSTFIX blocks give the begin() and end() lines around each test case,
     * and the single query asks for a path to C.
     */
    static final String MODEL = "<nta><declaration>int __reach__ = 0;\nint __single__ = 0;\nint n;</declaration>"
            + "<template><name>P</name><declaration></declaration>"
            + "<location id='a' x='0' y='0'><name>A</name></location>"
            + "<location id='b' x='100' y='0'><name>B</name></location>"
            + "<location id='c' x='200' y='0'><name>C</name></location><init ref='a'/>"
            + "<transition><source ref='a'/><target ref='b'/><label kind='assignment'>n = n + 1</label>"
            + "<label kind='comments'>step_a($(n));</label></transition>"
            + "<transition><source ref='b'/><target ref='c'/><label kind='comments'>step_b();</label></transition>"
            + "<transition><source ref='c'/><target ref='a'/><nail x='100' y='80'/></transition></template>"
            + "<system>/** TEST_PREFIX\nbegin();\n*/\n/** TEST_POSTFIX\nend();\n*/\nsystem P;</system>"
            + "<queries><query><formula>E&lt;&gt; P.C</formula><comment/></query></queries></nta>";

    static SystemInspector inspector;
    static CoveragePanel panel;

    @BeforeAll
    static void openWindow() throws Exception {
        MainWindowTest.options();
        final File model = File.createTempFile("tcg", ".xml");
        Files.writeString(model.toPath(), MODEL);
        MainWindowTest.edt(() -> {
            inspector = new SystemInspector();
            Main.choiceDialog = new ChoiceDialog(inspector, "Choose");
            inspector.setSize(1200, 800);
            inspector.setVisible(true);
        });
        SymbolicSimulatorTest.waitFor(() -> inspector.serverAvailable);
        MainWindowTest.edt(() -> {
            inspector.loadSystem(model.toURI().toURL());
        });
        // Taken as soon as the load is sent; openFromTools waits until the generator knows the
        // model's three edges.
        panel = inspector.testCasesPanel;
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowTest.edt(() -> {
            if (panel.isShowing())
                SwingUtilities.getWindowAncestor(panel).dispose();
            inspector.dispose();
        });
    }

    // Opens the panel as the user does, and starts each job from no coverage.
    @BeforeEach
    void openFromTools() throws Exception {
        MainWindowTest.edt(() -> {
            // Every ToolsMenuItem in that menu is clicked, not just the first.
            final JMenu tools = inspector.getJMenuBar().getMenu(findTools());
            for (final Component item : tools.getMenuComponents())
                if (item instanceof ToolsMenuItem)
                    ((ToolsMenuItem) item).doClick();
        });
        SymbolicSimulatorTest.waitFor(() -> panel.isShowing() && panel.generator.statistics.edges.length == 3);
        MainWindowTest.edt(() -> {
            // Setting the model again drops the coverage of earlier tests. Clearing both lists
            // keeps traces() from finding headers or traces those tests left.
            panel.generator.setModel(inspector.systemHolder);
            panel.traceListModel.clear();
            panel.shownResults.clear();
        });
    }

    static int findTools() {
        // Has no bound, so some menu must hold a ToolsMenuItem. The index of the first such menu
        // is returned.
        for (int i = 0;; i++)
            for (final Component c : inspector.getJMenuBar().getMenu(i).getMenuComponents())
                if (c instanceof ToolsMenuItem)
                    return i;
    }

    // The trace entries listed after the header.
    static List<TraceFeedback> traces(final String header) {
        final List<TraceFeedback> out = new ArrayList<>();
        // Starts after the header and stops at the first entry that is not a TraceFeedback, such
        // as the next header. If the header is missing, indexOf gives -1 and the scan starts at
        // row 0.
        for (int i = panel.traceListModel.indexOf(header) + 1; i < panel.traceListModel.size()
                && panel.traceListModel.get(i) instanceof TraceFeedback; i++)
            out.add((TraceFeedback) panel.traceListModel.get(i));
        return out;
    }

    static void press(final javax.swing.Action action) throws Exception {
        // Returns when the edt call returns, and the generation tests assert right after it.
        MainWindowTest.edt(() -> action.actionPerformed(null));
    }

    @Test
    void depthSearchReachesFullEdgeCoverage() throws Exception {
        press(panel.addDepthAction);
        assertEquals(3, panel.generator.statistics.covered);
        assertTrue(panel.generator.statistics.done);
        assertTrue(traces("-- Depth --").size() >= 1, panel.traceListModel.toString());
    }

    @Test
    void edgeSearchGivesOneTracePerEdge() throws Exception {
        press(panel.addEdgeAction);
        assertEquals(3, traces("-- Individual Edges --").size(), panel.traceListModel.toString());
        assertEquals(3, panel.generator.statistics.covered);
    }

    @Test
    void queryGivesItsTrace() throws Exception {
        press(panel.addQueryAction);
        final List<TraceFeedback> found = traces("-- Query --");
        assertEquals(1, found.size(), panel.traceListModel.toString());
        // The path to C takes A to B and B to C, so it covers 2 of the 3 edges.
        assertEquals("Trace coverage: 2/3", found.get(0).toString());
    }

    @Test
    void doubleClickLoadsTraceIntoSymbolicSimulator() throws Exception {
        press(panel.addQueryAction);
        MainWindowTest.edt(() -> {
            final JList list = MainWindowTest.find(panel, JList.class);
            final int row = panel.traceListModel.indexOf(traces("-- Query --").get(0));
            list.setSelectedIndex(row);
            // A MOUSE_CLICKED event with click count 2 at (5, 5) gives the double click on the
            // selected row.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        });
        // The trace to C: the initial state and two steps, five rows.
        SymbolicSimulatorTest.waitFor(() -> inspector.symbolicSimulatorTab.traceModel.getSize() == 5);
    }

    @Test
    void saveWritesOneFilePerTrace() throws Exception {
        press(panel.addEdgeAction);
        final File dir = Files.createTempDirectory("tcg").toFile();
        // invokeLater lets the test go on while the action's file chooser is open. The chooser is
        // then found by polling the showing windows.
        SwingUtilities.invokeLater(() -> panel.saveTestCasesAction.actionPerformed(null));
        final JFileChooser[] chooser = new JFileChooser[1];
        SymbolicSimulatorTest.waitFor(() -> {
            for (final Window w : Window.getWindows())
                if (w.isShowing() && (chooser[0] = MainWindowTest.find(w, JFileChooser.class)) != null)
                    return true;
            return false;
        });
        MainWindowTest.edt(() -> {
            // The temporary directory is approved as the target, and the three edge traces are
            // written there as testcase-000.code to testcase-002.code.
            chooser[0].setSelectedFile(dir);
            chooser[0].approveSelection();
        });
        SymbolicSimulatorTest.waitFor(() -> dir.list().length == 3);
        // The trace through the first edge alone.
        assertEquals("begin();\nstep_a(1);\nend();\n", Files.readString(new File(dir, "testcase-000.code").toPath()));
        assertEquals("begin();\nstep_a(1);\nstep_b();\nend();\n",
                Files.readString(new File(dir, "testcase-001.code").toPath()));
    }

    @Test
    void uploadReachesTheStandInOslcServer() throws Exception {
        press(panel.addEdgeAction);
        final java.nio.file.Path uploads = Files.createTempDirectory("oslc");
        // Port 0 lets the server take any free port, which then goes into registryURI so the
        // upload reaches it. Received files are stored under uploads.
        final com.sun.net.httpserver.HttpServer server = talvitec.stub.oslc.Server.start(0, uploads,
                java.nio.file.Path.of("stubs/oslc/data"));
        Main.oslcUploadOptions.registryURI = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        SwingUtilities.invokeLater(() -> panel.outputOslcTestAction.actionPerformed(null));
        final javax.swing.JOptionPane[] answer = new javax.swing.JOptionPane[1];
        SymbolicSimulatorTest.waitFor(() -> {
            for (final Window w : Window.getWindows())
                if (w.isShowing() && (answer[0] = MainWindowTest.find(w, javax.swing.JOptionPane.class)) != null)
                    return true;
            return false;
        });
        MainWindowTest.edt(() -> {
            // Setting the value on the option pane closes its dialog, as pressing OK would.
            answer[0].setValue(javax.swing.JOptionPane.OK_OPTION);
        });
        // Stopped before the checks; the stored files stay under uploads, in unsorted.
        server.stop(0);
        // The server's answer lists the files it stored.
        assertTrue(answer[0].getMessage().toString().contains("testcase-002.code"), answer[0].getMessage().toString());
        assertEquals("begin();\nstep_a(1);\nend();\n", Files.readString(uploads.resolve("unsorted/testcase-000.code")));
    }
}
