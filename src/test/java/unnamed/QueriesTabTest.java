/*
 * Works the queries tab of a window loaded with a two-process model in which Sender and Receiver
 * synchronise once on channel go. One test adds, edits, deletes and undoes queries, and checks
 * selection after undo. The other connects a local engine process and checks three queries, then
 * confirms that per-query settings travel with the result and that a choice picked in the Options
 * menu is written to the document's settings. Work on the tab runs on the event thread through
 * MainWindowTest.edt.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.MainWindowTest.edt;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryValue;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The queries tab of a real main window, checking against the stand-in engine. */
@Timeout(120)
class QueriesTabTest {
    /**
     * After the one go synchronisation both processes sit in done with no edges out, so E<>
     * P1.done holds and A[] not deadlock fails.
     */
    static final String MODEL = "<nta><declaration>chan go;\nclock x;</declaration>"
            + "<template><name>Sender</name><declaration></declaration>"
            + "<location id='a0' x='0' y='0'><name>idle</name></location>"
            + "<location id='a1' x='100' y='0'><name>done</name></location><init ref='a0'/>"
            + "<transition><source ref='a0'/><target ref='a1'/><label kind='synchronisation'>go!</label></transition></template>"
            + "<template><name>Receiver</name><declaration></declaration>"
            + "<location id='b0' x='0' y='0'><name>wait</name></location>"
            + "<location id='b1' x='100' y='0'><name>done</name></location><init ref='b0'/>"
            + "<transition><source ref='b0'/><target ref='b1'/><label kind='synchronisation'>go?</label></transition></template>"
            + "<system>P1 = Sender();\nP2 = Receiver();\nsystem P1, P2;</system></nta>";

    static SystemInspector window;
    static QueryPanel tab;

    @BeforeAll
    static void open() throws Exception {
        MainWindowTest.options();
        // Engine messages go to a modeless log window.
        Main.queryResultDialog = new MessageDialog(null, "Query result", JOptionPane.INFORMATION_MESSAGE);
        Path file = Files.createTempFile("two", ".xml");
        Files.writeString(file, MODEL);
        edt(() -> {
            window = new SystemInspector();
            window.loadSystem(file.toUri().toURL());
            tab = window.queriesTab;
        });
    }

    /**
     * Formula texts in list order.
     */
    static List<String> formulas() {
        List<String> list = new ArrayList<>();
        for (Query q : tab.queryModel.queries)
            list.add(q.getFormula());
        return list;
    }

    /**
     * Focuses the editor, captures the text before the change and marks it edited before setting
     * the new formula, which the undo of an edit below relies on.
     */
    static void type(String formula) {
        tab.queryEditor.formulaEditor.requestFocusInWindow();
        tab.queryEditor.captureText();
        tab.queryEditor.textEdited = true;
        tab.queryEditor.formulaEditor.setText(formula);
    }

    @Test
    void addEditDeleteAndUndo() throws Exception {
        Path five = Files.createTempFile("five", ".q");
        // Five queries, q1 to q5, separated by blank lines.
        Files.writeString(five, "q1\n\nq2\n\nq3\n\nq4\n\nq5\n");
        edt(() -> {
            tab.queryJList.setSelectedIndex(0);
            type("E<> P1.done");
            tab.appendQueryAction.actionPerformed(null);
            type("A[] not deadlock");
            tab.newQueryAction.actionPerformed(null);
            assertEquals(List.of("E<> P1.done", "", "A[] not deadlock"), formulas().subList(0, 3));
            // Delete removes the selected row, the blank query at index 1.
            tab.deleteQueryAction.actionPerformed(null);
            assertEquals(List.of("E<> P1.done", "A[] not deadlock"), formulas().subList(0, 2));
            // Undo brings the blank query back at index 1.
            tab.getCommandManager().undo();
            assertEquals("", formulas().get(1));
            // Undoing an edit puts the earlier text back, in the editor too.
            tab.queryJList.setSelectedIndex(0);
            type("E<> P2.done");
            tab.getCommandManager().undo();
            assertEquals("E<> P1.done", tab.queryEditor.formulaEditor.getText());
            tab.getCommandManager().redo();
            assertEquals("E<> P2.done", formulas().get(0));
            // Clearing the list leaves no row selected in the view.
            tab.queryModel.clearQueries();
            assertEquals(-1, tab.queryJList.getSelectedIndex());
            // Undoing the delete of rows 1 and 3 keeps the query selected since (q5) selected.
            tab.loadQueries(five.toUri().toURL());
            tab.queryJList.setSelectedIndices(new int[] {1, 3});
            tab.deleteQueryAction.actionPerformed(null);
            // After the delete the rows are q1, q3 and q5, so index 2 is q5; undo restores five
            // rows with q5 at index 4.
            tab.queryJList.setSelectedIndex(2);
            tab.getCommandManager().undo();
            assertTrue(tab.queryJList.isSelectedIndex(4));
        });
    }

    @Test
    void checkAllReportsEachResultAndSendsQueryOptions() throws Exception {
        // The stand-in server where the program finds it.
        String path = new java.io.File(Main.getAppDir(), "bin-Linux/server").getAbsolutePath();
        edt(() -> {
            // Replaces the engine's connections with one local process and connects to it.
            window.engine.resetConnections(List.of(new com.talvitec.engine.connection.LocalConnection("Local", path)));
            window.engine.selectConnection("Local");
            window.engine.tryConnect();
        });
        // Polls up to 30 seconds off the event thread, so the connection can finish and mark the
        // verifier available.
        long end = System.currentTimeMillis() + 30000;
        while (!tab.verifierAvailable && System.currentTimeMillis() < end)
            Thread.sleep(200);
        assertTrue(tab.verifierAvailable, "engine not available");
        List<Query> queries = new ArrayList<>();
        Path q = Files.createTempFile("queries", ".q");
        // Three queries; the third is malformed and is expected back with result E and an error
        // path.
        Files.writeString(q, "E<> P1.done\n\nA[] not deadlock\n\nE<> P1.nosuch +\n");
        edt(() -> {
            tab.queryModel.clearQueries();
            tab.loadQueries(q.toUri().toURL());
            for (Query query : tab.queryModel.queries)
                queries.add(query);
            // Only the first query asks for a diagnostic trace.
            EngineSettings own = new EngineSettings(null);
            own.setValue("--diagnostic", "0");
            // The settings are attached to the first query, and its result is expected to carry
            // them back.
            queries.get(0).setSettings(own);
        });
        assertEquals(3, queries.size());
        // Answers "No" to the trace offer, which only the first query may bring.
        int[] offers = {0};
        // Polls every 100 ms on its own thread because the test thread is blocked in edt while
        // runAction runs; invokeAndWait still reaches the dialogs, since the modal loop keeps
        // dispatching events.
        Thread answerer = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(100);
                    EventQueue.invokeAndWait(() -> {
                        for (Window w : Window.getWindows())
                            if (w.isVisible() && w instanceof JDialog && "Load Trace".equals(((JDialog) w).getTitle())) {
                                JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                                offers[0]++;
                                // Setting NO closes the offer; each offer seen is counted.
                                pane.setValue(JOptionPane.NO_OPTION);
                            }
                    });
                } catch (Exception e) {
                    // An interrupt during sleep or invokeAndWait ends the thread.
                    return;
                }
            }
        });
        answerer.start();
        edt(() -> tab.runAction.actionPerformed(null));
        answerer.interrupt();
        assertEquals(QueryValue.Status.Satisfied, queries.get(0).getResult().getStatus());
        assertEquals("0", queries.get(0).getResult().getSettings().getValue("--diagnostic"));
        assertEquals(1, offers[0]);
        assertEquals(QueryValue.Status.NotSatisfied, queries.get(1).getResult().getStatus());
        assertEquals('E', queries.get(2).getResult().getResult());
        assertTrue(queries.get(2).getResult().getException().errorPath.length() > 0);

        // In the Options menu, a press on a choice of an option's list sets it on the model.
        final com.talvitec.engine.ChoiceOption diagnostic = (com.talvitec.engine.ChoiceOption) window.engine.getOptions().getOption("--diagnostic");
        edt(() -> {
            // Each row of the options popup holds a label and a combo box; the row for
            // --diagnostic is found by its label prefix.
            for (java.awt.Component row : window.optionsMenuHelper.popupMenu.getComponents()) {
                javax.swing.JLabel label = row instanceof java.awt.Container ? MainWindowTest.find((java.awt.Container) row, javax.swing.JLabel.class) : null;
                if (label == null || !label.getText().startsWith(window.optionsMenuHelper.getOptionLabel(diagnostic)))
                    continue;
                javax.swing.JComboBox combo = MainWindowTest.find((java.awt.Container) row, javax.swing.JComboBox.class);
                // With a basic look and feel the combo's popup is its first accessible child; a
                // synthetic press on the list cell at index 1 picks the second choice.
                javax.swing.JList list = ((javax.swing.plaf.basic.ComboPopup) combo.getAccessibleContext().getAccessibleChild(0)).getList();
                java.awt.Rectangle cell = list.getCellBounds(1, 1);
                java.awt.event.MouseEvent press = new java.awt.event.MouseEvent(list, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, cell.x + 1, cell.y + 1, 1, false);
                // The list's mouse listeners are called directly, so no visible popup or real
                // mouse is needed.
                for (java.awt.event.MouseListener listener : list.getMouseListeners())
                    listener.mousePressed(press);
            }
        });
        // The value of the second choice must now be in the document's settings.
        assertEquals(new ArrayList<>(diagnostic.getChoices()).get(1).getValue(),
                ((com.talvitec.model.core2.Document) window.documentHolder.value).getSettings().getValue("--diagnostic"));
    }
}
