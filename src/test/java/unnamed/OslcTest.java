/*
 * Exercises the OSLC menu of its own main window against a local HTTP server started on a free
 * port with data from stubs/oslc/data. Actions that open modal dialogs are fired later on the
 * event thread, so the test thread can wait for the option pane and set its value. Searches show a
 * browser window, wait until its single source is loaded, search it and wait for the expected
 * number of results. Every test has 120 seconds to finish.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.MainWindowTest.edt;
import static unnamed.SymbolicSimulatorTest.waitFor;

import com.sun.net.httpserver.HttpServer;
import com.talvitec.gui.Main;
import com.talvitec.gui.OSLCOptions;

import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import talvitec.stub.oslc.Server;

/** The OSLC menu against the stand-in OSLC server (stubs/oslc) on a free loopback port. */
@Timeout(120)
class OslcTest {
    static SystemInspector frame;
    static HttpServer server;
    static String catalog;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back to build the catalog
        // address.
        server = Server.start(0, Files.createTempDirectory("oslc"), Path.of("stubs/oslc/data"));
        catalog = "http://127.0.0.1:" + server.getAddress().getPort() + "/catalog";
        MainWindowTest.options();
        edt(() -> {
            frame = new SystemInspector();
            frame.newSystem();
        });
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop(0);
        // Disposes every window, including dialogs the tests left open.
        edt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    // The option pane that action opens (on its own event), once it shows.
    static JOptionPane pane(javax.swing.Action action) throws Exception {
        // Fired later rather than through edt, because invokeAndWait would block until the modal
        // dialog closes.
        javax.swing.SwingUtilities.invokeLater(() -> action.actionPerformed(null));
        final JOptionPane[] pane = new JOptionPane[1];
        // Any showing dialog whose first content component is an option pane is taken.
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
                    pane[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
            return pane[0] != null;
        });
        return pane[0];
    }

    // Shows the window, waits for its sources, searches the first and waits for count results.
    static void search(OslcResourceBrowser window, javax.swing.Action show, int count) throws Exception {
        edt(() -> show.actionPerformed(null));
        waitFor(() -> window.sourceBox.getItemCount() == 1);
        // Each browser waits for exactly one source before searching.
        edt(() -> new SearchAction(window).actionPerformed(null));
        waitFor(() -> window.resourceList.getModel().getSize() == count);
    }

    @Test
    void setupIsStored() throws Exception {
        final JOptionPane pane = pane(frame.oslcSetupAction);
        edt(() -> {
            // Setup fields by position: the text put at 3 is stored as the models registry and the
            // text at 7 as the upload registry, as the asserts show.
            final java.awt.Container fields = (java.awt.Container) pane.getMessage();
            ((JTextField) fields.getComponent(3)).setText(catalog);
            ((JTextField) fields.getComponent(7)).setText("http://127.0.0.1:1/upload");
            // Setting the value closes the pane as pressing OK would.
            pane.setValue(JOptionPane.OK_OPTION);
        });
        waitFor(() -> !pane.isShowing());
        // Fresh option objects read what was stored, not the shared ones in memory.
        assertEquals(catalog, new OSLCOptions("oslcModels").registryURI);
        assertEquals("http://127.0.0.1:1/upload", new OSLCOptions("oslcUpload").registryURI);
    }

    @Test
    void requirementsAreListedWithDetails() throws Exception {
        Main.oslcRequirementOptions.registryURI = catalog;
        final OslcRequirementsAction action = (OslcRequirementsAction) frame.oslcRequirementsAction;
        // Run once before search, whose arguments read action.dialog.
        edt(() -> action.actionPerformed(null));
        search(action.dialog, action, 2);
        final OslcResourceBrowser d = action.dialog;
        edt(() -> {
            // A row sorter sorts ascending on the first toggle and descending on the second, so
            // REQ-2 comes first.
            d.resourceTable.getRowSorter().toggleSortOrder(0);
            d.resourceTable.getRowSorter().toggleSortOrder(0);
            d.resourceTable.setRowSelectionInterval(0, 0);
        });
        assertEquals("REQ-2", d.shortTitleText.getText());
        assertEquals("Gate opens again", d.titleText.getText());
        assertFalse(d.modifiedText.getText().isEmpty());
        assertEquals(1, d.prevList.getModel().getSize());
        assertTrue(d.openButton.isEnabled());
    }

    @Test
    void serverThatDoesNotAnswerOrHasNoCatalogGivesTheError() throws Exception {
        final int port;
        // Opening and closing a socket on port 0 gives a port where nothing listens, so connecting
        // fails.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        frame.oslcSuiteWindow.registryText.setText("http://127.0.0.1:" + port + "/catalog");
        final javax.swing.Action connect = new javax.swing.AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Wraps the window's source loading as an action so pane() can fire it and wait
                // for the error it shows.
                frame.oslcSuiteWindow.sourcesTask.execute();
            }
        };
        final JOptionPane pane = pane(connect);
        assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
        // Matches both Connect and connect.
        assertTrue(String.valueOf(pane.getMessage()).contains("onnect"), String.valueOf(pane.getMessage()));
        edt(() -> pane.setValue(JOptionPane.OK_OPTION));
        waitFor(() -> !pane.isShowing());
        // Same server with a path it does not serve, so it answers 404.
        final String missing = catalog.replace("/catalog", "/nocatalog");
        frame.oslcSuiteWindow.registryText.setText(missing);
        final JOptionPane notFound = pane(connect);
        assertTrue(String.valueOf(notFound.getMessage()).contains("404 for " + missing), String.valueOf(notFound.getMessage()));
        edt(() -> notFound.setValue(JOptionPane.OK_OPTION));
    }

    @Test
    void openedModelLoadsTitledByItsName() throws Exception {
        Main.oslcModelOptions.registryURI = catalog;
        // The catalog lists one model, which is opened into the main window.
        search(frame.oslcModelWindow, frame.oslcModelAction, 1);
        edt(() -> {
            frame.oslcModelWindow.resourceList.setSelectedIndex(0);
            frame.oslcModelWindow.openButton.doClick();
        });
        assertEquals("gate.xml", frame.getDocument().getPropertyValue("#name"));
        assertTrue(frame.getTitle().contains("gate.xml"), frame.getTitle());
        assertTrue(frame.getDocument().findTemplate("Train") != null);
    }

    @Test
    void pickedSuiteIsKept() throws Exception {
        Main.oslcSuiteOptions.registryURI = catalog;
        // Empties sources a previous test loaded, so search waits for the single one loaded again.
        frame.oslcSuiteWindow.sourceBox.removeAllItems();
        search(frame.oslcSuiteWindow, frame.oslcSuiteAction, 1);
        edt(() -> {
            frame.oslcSuiteWindow.resourceList.setSelectedIndex(0);
            frame.oslcSuiteWindow.openButton.doClick();
        });
        assertEquals("Gate tests", frame.oslcSuite.getTitle());
    }
}
