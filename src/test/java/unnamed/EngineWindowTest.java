/*
 * Tests the window's link to the engine, using real user preferences and the bundled server
 * executable. window() wipes the saved connections and stores one Remote connection, "Nowhere",
 * aimed at a loopback port whose socket is closed again at once. It then clears the chosen
 * default, opens the shared window and records the connection the window made on its own. serverUp
 * puts the window back on "Bundled" before each test, and drain waits out the engine's queue and
 * then the event thread. The tests drive the Server menu, availability, syntax checks and system
 * builds.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.MainWindowTest.answers;
import static unnamed.MainWindowTest.button;
import static unnamed.MainWindowTest.edt;
import static unnamed.MainWindowTest.find;
import static unnamed.MainWindowTest.press;
import static unnamed.SymbolicSimulatorTest.waitFor;

import com.talvitec.engine.Engine;
import com.talvitec.engine.connection.Connection;
import com.talvitec.engine.connection.LocalConnection;
import com.talvitec.gui.Main;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.system.TalvitecSystem;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;
import javax.swing.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The window's side of the engine: connecting, the Server menu, availability, syntax checks and builds. */
@Timeout(120)
class EngineWindowTest {
    /**
     * Preference nodes that the window reads. The tests rewrite them, and close() clears them
     * again.
     */
    static final Preferences CONNECTIONS = Preferences.userRoot().node("/com/talvitec/gui/connections");
    static final Preferences DEFAULT = Preferences.userRoot().node("/com/talvitec/gui/defaultconnection");
    static final String MODEL = "<nta><declaration>clock x;</declaration><template><name>T</name>"
            + "<location id='a' x='0' y='0'/><location id='b' x='90' y='0'/><init ref='a'/><transition><source ref='a'/>"
            + "<target ref='b'/><label kind='guard'>x &gt;= 1 &amp;&amp;\nundeclared &gt; 2</label></transition>"
            + "</template><system>P = T();\nsystem P;</system></nta>";
    /**
     * The bundled server under the application directory, which the window is expected to start on
     * by default.
     */
    static final String SERVER = new File(Main.getAppDir(), "bin-Linux/server").getAbsolutePath();
    static SystemInspector frame;
    static Connection started; // what the window connected to by itself
    @TempDir
    Path dir;

    @BeforeAll
    static void window() throws Exception {
        // Saved: a Remote connection to a loopback port where nothing listens; no chosen connection.
        for (String child : CONNECTIONS.childrenNames())
            CONNECTIONS.node(child).removeNode();
        // Port 0 takes a free loopback port. The socket closes at the end of the try, so nothing
        // listens on the stored port and "Nowhere" cannot connect.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CONNECTIONS.node("Nowhere").put("type", "Remote");
            CONNECTIONS.node("Nowhere").put("serverHost", "127.0.0.1");
            CONNECTIONS.node("Nowhere").putInt("serverPort", s.getLocalPort());
        }
        // With no chosen name stored, the window falls back to its own default, which the first
        // test checks is Bundled.
        DEFAULT.remove("name");
        MainWindowTest.window();
        frame = MainWindowTest.frame;
        waitFor(() -> frame.serverAvailable);
        // Read only once the server is available, so this is the connection actually made at
        // start-up.
        started = frame.engine.getConnection();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowTest.close();
        for (String child : CONNECTIONS.childrenNames())
            CONNECTIONS.node(child).removeNode();
        // Leaves "Bundled" chosen for whatever runs the window next.
        DEFAULT.put("name", "Bundled");
    }

    @BeforeEach
    void serverUp() throws Exception {
        edt(() -> { // as a user would, back to the bundled server
            // Clicks only when needed, so a test already on Bundled does not reconnect.
            if (!"Bundled".equals(frame.engine.getConnection().getName()))
                connection("Bundled").doClick();
        });
        waitFor(() -> frame.serverAvailable);
        answers.clear();
        MainWindowTest.unexpected.clear();
    }

    // Waits until the engine's worker has run the jobs queued before, then for what they queued on the EDT.
    static void drain() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The latch job is queued behind everything submitted earlier. The 30-second bound fails
        // the test instead of hanging it.
        frame.engine.submit(new AbstractJob() { public void run(Engine engine) { done.countDown(); } });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // An empty task returns only after the events queued before it have run.
        edt(() -> { });
    }

    static JMenu menu(String text) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
            if (text.equals(frame.getJMenuBar().getMenu(i).getText()))
                return frame.getJMenuBar().getMenu(i);
        throw new AssertionError("no menu " + text);
    }

    // The item of Server > Connection with this name, or null.
    static JRadioButtonMenuItem connection(String name) {
        // The first item of the Server menu is taken to be the Connection submenu, and each of its
        // items a radio item.
        for (Component item : ((JMenu) menu("Server").getMenuComponent(0)).getMenuComponents())
            if (name.equals(((JRadioButtonMenuItem) item).getText()))
                return (JRadioButtonMenuItem) item;
        return null;
    }

    @Test
    void startsOnBundledAndTheServerMenuConfiguresAndSwitches() throws Exception {
        assertEquals(SERVER, ((LocalConnection) started).getExecutable());
        assertTrue(connection("Bundled").isSelected() && !connection("Nowhere").isSelected());
        // Answers are used in order as dialogs open. The list dialog's clicks are deferred with
        // invokeLater, so this handler returns before Add... opens the second dialog that the next
        // answer fills in.
        answers.add(d -> SwingUtilities.invokeLater(() -> { // the list: Add..., then OK
            button("Add...").accept(d);
            button("OK").accept(d);
        }));
        answers.add(d -> { // the connection: name, type, executable / host / command, port
            // The fields share the combo box's parent. Indices 1, 3 and 5 are taken as name, type
            // and command, with labels between them.
            final Container fields = find(d.getContentPane(), JComboBox.class).getParent();
            ((JTextField) fields.getComponent(1)).setText("Spare");
            ((JComboBox<?>) fields.getComponent(3)).setSelectedItem("Command");
            ((JTextField) fields.getComponent(5)).setText("\"" + SERVER + "\"");
            button("OK").accept(d);
        });
        press(frame.configureConnectionsAction, null);
        // The new connection is saved under its name with type and command.
        assertEquals("Command", CONNECTIONS.node("Spare").get("type", null));
        assertEquals("\"" + SERVER + "\"", CONNECTIONS.node("Spare").get("command", null));
        // Configuring adds connections but keeps the current one selected.
        assertTrue(connection("Nowhere") != null && connection("Bundled").isSelected());
        edt(() -> connection("Spare").doClick());
        // Choosing a connection in the menu also stores it as the default.
        assertEquals("Spare", DEFAULT.get("name", null));
        drain(); // the switch has connected, or failed and said so
        assertTrue(frame.serverAvailable && frame.engine.getConnection().getName().equals("Spare"));
        assertTrue(connection("Spare").isSelected() && !connection("Bundled").isSelected());
        assertEquals(List.of(), MainWindowTest.unexpected);
    }

    @Test
    void withoutAServerTheCheckAndOptionsDisable() throws Exception {
        // The status line is the component in the editor tab's SOUTH slot.
        final JLabel status = (JLabel) ((BorderLayout) frame.editorTab.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        waitFor(() -> frame.queriesTab.checkQueryAction.isEnabled());
        assertTrue(menu("Options").isEnabled() && menu("Options").getItemCount() > 0);
        // Nothing listens on Nowhere's port, so the window must mark the server unavailable.
        edt(() -> connection("Nowhere").doClick());
        waitFor(() -> !frame.serverAvailable);
        assertEquals(SystemInspector.resourceBundle.getString("si_server_unavailable"), status.getText());
        // The query check and the whole Options menu depend on a live server.
        assertFalse(frame.queriesTab.checkQueryAction.isEnabled() || menu("Options").isEnabled());
        edt(() -> connection("Bundled").doClick());
        waitFor(() -> frame.serverAvailable);
        assertTrue(frame.queriesTab.checkQueryAction.isEnabled() && menu("Options").isEnabled());
        // With the server back, the status shows a single space rather than the unavailable
        // message.
        assertEquals(" ", status.getText());
    }

    @Test
    void checkSyntaxListsAnUndeclaredNameInAGuardWithItsLine() throws Exception {
        final JList<?> problems = find(frame.editorTab, JList.class);
        edt(frame::newSystem);
        press(frame.checkSyntaxAction, null);
        drain();
        // A new system has nothing to report.
        assertEquals(0, problems.getModel().getSize());
        final Path file = Files.writeString(dir.resolve("bad.xml"), MODEL);
        edt(() -> frame.loadSystem(file.toUri().toURL()));
        press(frame.checkSyntaxAction, null);
        drain();
        assertEquals(1, problems.getModel().getSize());
        final Problem p = (Problem) problems.getModel().getElementAt(0);
        assertEquals("ERROR /nta/template[T]/transition[0]/guard 2", p.getType() + " " + p.getPath() + " " + p.getStartLine());
        assertTrue(p.getMessage().contains("undeclared"), p.getMessage());
    }

    @Test
    void switchingToASimulatorBuildsTheSystem() throws Exception {
        final Path file = Files.writeString(dir.resolve("good.xml"), MODEL.replace("undeclared", "x"));
        edt(() -> frame.loadSystem(file.toUri().toURL()));
        // Loading alone builds nothing; the system appears only once a simulator tab is opened.
        assertNull(frame.systemHolder.value);
        edt(() -> frame.tabs.setSelectedComponent(frame.concreteSimulatorTab));
        waitFor(() -> frame.systemHolder.value != null);
        final TalvitecSystem system = (TalvitecSystem) frame.systemHolder.value;
        assertEquals(1, system.getNoOfProcesses());
        assertEquals("P", system.getProcess(0).getName());
        // Returns to the editor tab so later tests start from there.
        edt(() -> frame.tabs.setSelectedComponent(frame.editorTab));
    }
}
