/*
 * Drives the symbolic simulator tab of a SystemInspector window through its Swing actions and
 * checks what it shows: the trace, the choices, the variable tree, the coverage marks and the
 * message chart. openWindow builds one window and panel, and every test shares them. For that
 * reason freshTrace resets the trace to the initial state before each test, and the coverage test
 * turns marking off again in a finally block. Swing state is read and changed only through
 * MainWindowTest.edt or onEdt. Answers from the engine arrive later, so tests wait with waitFor
 * and settled instead of asserting at once.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.Main;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The symbolic simulator tab against the stand-in engine, on two processes synchronising on go. */
@Timeout(120)
class SymbolicSimulatorTest {
    /**
     * P sends on go while resetting x, then returns once x >= 1 and adds 1 to n. Q takes go, then
     * returns on its own and adds 1 to m. In the initial state only the synchronisation is
     * enabled, which gives one choice; after it, each process can move back alone, which gives
     * two.
     */
    static final String MODEL = "<nta><declaration>chan go;\nint n;\nint m;\nclock x;</declaration>"
            + "<template><name>P</name><declaration></declaration>"
            + "<location id='a0' x='0' y='0'><name>a</name></location>"
            + "<location id='a1' x='150' y='0'><name>b</name></location><init ref='a0'/>"
            + "<transition><source ref='a0'/><target ref='a1'/><label kind='synchronisation'>go!</label>"
            + "<label kind='assignment'>x = 0</label></transition>"
            + "<transition><source ref='a1'/><target ref='a0'/><label kind='guard'>x &gt;= 1</label>"
            + "<label kind='assignment'>n = n + 1</label><nail x='75' y='60'/></transition></template>"
            + "<template><name>Q</name><declaration></declaration>"
            + "<location id='b0' x='0' y='0'><name>w</name></location>"
            + "<location id='b1' x='150' y='0'><name>d</name></location><init ref='b0'/>"
            + "<transition><source ref='b0'/><target ref='b1'/><label kind='synchronisation'>go?</label></transition>"
            + "<transition><source ref='b1'/><target ref='b0'/><label kind='assignment'>m = m + 1</label>"
            + "<nail x='75' y='60'/></transition></template>"
            + "<system>system P, Q;</system></nta>";

    static SystemInspector inspector;
    static SymbolicSimulatorPanel panel;

    /**
     * The result is carried out of the lambda through a one-element array, because the lambda
     * cannot assign a local variable. The cast is unchecked, so a wrong T fails only where the
     * result is used.
     */
    static <T> T onEdt(final Callable<T> task) throws Exception {
        final Object[] out = new Object[1];
        MainWindowTest.edt(() -> out[0] = task.call());
        return (T) out[0];
    }

    /**
     * Checks the condition on the event thread up to 600 times with 50 ms pauses, about 30 seconds
     * in all, then fails with an AssertionError.
     */
    static void waitFor(final BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (onEdt(() -> condition.getAsBoolean()))
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    // Waits until the choices of the state in view have come from the engine.
    static void settled() throws Exception {
        // A state with no choices never counts as settled, so stepping into one ends in the
        // waitFor timeout.
        waitFor(() -> panel.trackingChoices && panel.choices.getSize() > 0);
    }

    @BeforeAll
    static void openWindow() throws Exception {
        MainWindowTest.options();
        // The model goes into a temporary file because loadSystem takes a URL, built here from the
        // file's URI.
        final File model = File.createTempFile("symb", ".xml");
        Files.writeString(model.toPath(), MODEL);
        MainWindowTest.edt(() -> {
            inspector = new SystemInspector();

            Main.choiceDialog = new ChoiceDialog(inspector, "Choose");
            inspector.setSize(1300, 900);
            inspector.setVisible(true);
        });
        // The load is sent only once serverAvailable is true. The same flag is awaited again after
        // the request, before the tab is fetched and selected.
        waitFor(() -> inspector.serverAvailable);
        MainWindowTest.edt(() -> {
            inspector.loadSystem(model.toURI().toURL());
        });
        waitFor(() -> inspector.serverAvailable);
        panel = inspector.symbolicSimulatorTab;
        MainWindowTest.edt(() -> {
            inspector.tabs.setSelectedComponent(panel);
        });
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowTest.edt(() -> {
            inspector.dispose();
        });
    }

    /**
     * Waits for a first row, resets, and waits until only the initial row is left and its choices
     * have arrived. Each test therefore starts from the initial state, whatever the test before it
     * left.
     */
    @BeforeEach
    void freshTrace() throws Exception {
        waitFor(() -> panel.traceModel.getSize() > 0);
        MainWindowTest.edt(panel::reset);
        waitFor(() -> panel.traceModel.getSize() == 1);
        settled();
    }

    /**
     * choice indexes the choice list of the state in view. Settling first makes sure that list
     * holds the engine's choices, and settling after makes sure the successor's choices have
     * arrived. Each step adds two trace rows: three steps from the initial row give 1 + 3 × 2 = 7.
     */
    static void step(final int choice) throws Exception {
        settled();
        MainWindowTest.edt(() -> {
            panel.choiceList.setSelectedIndex(choice);
            panel.stepAction.actionPerformed(null);
        });
        settled();
    }

    // Answers the next question dialog with its button named text.
    static Thread answer(final String text) {
        // Polls on its own thread, so it is already looking when the caller's next action opens
        // the dialog. It checks 200 times at 50 ms intervals, about ten seconds, and clicks the
        // button on the event thread. If no such button appears, or the thread is interrupted, it
        // ends without clicking, so join returns either way.
        final Thread t = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (final Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing())
                        for (final AbstractButton b : MainWindowTest.buttons(w, new ArrayList<>()))
                            if (text.equals(b.getText())) {
                                SwingUtilities.invokeLater(b::doClick);
                                return;
                            }
                try {
                    Thread.sleep(50);
                } catch (final InterruptedException e) {
                    return;
                }
            }
        });
        t.start();
        return t;
    }

    // The rows of the variable tree, each followed by '|'.
    static String tree() throws Exception {
        return onEdt(() -> {
            final StringBuilder b = new StringBuilder();
            // getRowCount counts only the rows the tree displays, so nodes under collapsed parents
            // are left out.
            for (int r = 0; r < panel.variableTree.getRowCount(); r++)
                b.append(panel.variableTree.getPathForRow(r).getLastPathComponent()).append('|');
            return b.toString();
        });
    }

    @Test
    void switchingToTheTabShowsTheInitialState() throws Exception {
        assertEquals(2, panel.processCount);
        assertEquals("a", onEdt(() -> panel.processViews[0].location.toString()));
        assertEquals("w", onEdt(() -> panel.processViews[1].location.toString()));
        // The single choice is the synchronisation on go, the only edge either process has from
        // its initial location.
        assertEquals(1, panel.choices.getSize());
        final String tree = tree();
        assertTrue(tree.contains("n = 0|"), tree);
        assertTrue(tree.contains("x>="), tree);
    }

    @Test
    void successorValuesShowTheTargetOfTheSelectedChoice() throws Exception {
        step(0);
        final Set<String> shown = new HashSet<>();
        MainWindowTest.edt(() -> {
            // Fired once here and once after the loop, so the setting is back as it was for later
            // tests. In between, the tree shows each variable's value in the target state of the
            // selected choice.
            panel.toggleVariablesAction.actionPerformed(null);
        });
        // The two choices after the synchronisation are collected in a set, so the check does not
        // depend on their order in the list.
        for (int i = 0; i < 2; i++) {
            final int choice = i;
            MainWindowTest.edt(() -> {
                panel.choiceList.setSelectedIndex(choice);
            });
            // Drops everything from the Clocks row on, leaving the Variables rows.
            shown.add(tree().replaceAll("\\|Clocks.*", ""));
        }
        MainWindowTest.edt(() -> {
            panel.toggleVariablesAction.actionPerformed(null);
        });
        // Each process alone increments its own counter.
        assertEquals(Set.of("Variables|n = 0 \u2192 1|m = 0", "Variables|n = 0|m = 0 \u2192 1"), shown);
    }

    @Test
    void takingATransitionInTheMiddleCutsTheTraceAfterAsking() throws Exception {
        MainWindowTest.edt(() -> {
            panel.choiceList.setSelectedIndex(0);
        });
        assertNotNull(onEdt(() -> panel.processViews[0].edge));
        step(0);
        step(0);
        step(0);
        assertEquals(7, panel.traceModel.getSize());
        // Back to the state after the synchronisation, where both processes can move alone.
        MainWindowTest.edt(() -> {
            // With the last of the seven rows selected, four moves back land on row 2.
            for (int i = 0; i < 4; i++)
                panel.prevAction.actionPerformed(null);
        });
        settled();
        assertEquals(2, panel.choices.getSize());
        final SymbolicTransition old = panel.traceModel.getTransition(4);
        // Started before the step, which asks before it cuts the trace after the selected row.
        final Thread yes = answer("Yes");
        step(1);
        yes.join();
        // Rows 0 to 2 are kept and the step adds two, so 3 + 2 = 5. Row 4 now comes from choice 1
        // instead of choice 0.
        assertEquals(5, panel.traceModel.getSize());
        assertNotEquals(old, panel.traceModel.getTransition(4));
        assertEquals(4, (int) onEdt(() -> panel.getSelectedTraceIndex()));
    }

    @Test
    void navigationReplayAndRandomRunMoveThroughTheTrace() throws Exception {
        step(0);
        step(0);
        MainWindowTest.edt(() -> {
            panel.firstAction.actionPerformed(null);
        });
        assertEquals(0, (int) onEdt(() -> panel.getSelectedTraceIndex()));
        MainWindowTest.edt(() -> {
            panel.nextAction.actionPerformed(null);
            panel.traceList.setSelectedIndex(2);
        });
        // Row 2 is the state after the synchronisation, where P has moved from a to b.
        assertEquals("b", onEdt(() -> panel.processViews[0].location.toString()));
        MainWindowTest.edt(() -> {
            panel.firstAction.actionPerformed(null);
            panel.slider.setValue(60);
            panel.replayAction.actionPerformed(null);
        });
        // The replay runs from row 0 and clears replayTimer once it reaches the last row, 4.
        waitFor(() -> panel.replayTimer == null);
        assertEquals(4, (int) onEdt(() -> panel.getSelectedTraceIndex()));
        MainWindowTest.edt(() -> {
            // The random run also uses replayTimer. It grows the trace past its five rows, and the
            // second press stops it and clears the timer.
            panel.randomAction.actionPerformed(null);
        });
        waitFor(() -> panel.traceModel.getSize() >= 9);
        MainWindowTest.edt(() -> {
            panel.randomAction.actionPerformed(null);
        });
        assertEquals(null, panel.replayTimer);
    }

    @Test
    void aSavedTraceLoadsBackWithTheSameStates() throws Exception {
        step(0);
        step(1);
        final File file = File.createTempFile("trace", ".xtr");
        assertNotNull(onEdt(() -> panel.saveTraceFile(file)));
        final List<Object> saved = new ArrayList<>();
        for (int r = 0; r < panel.traceModel.getSize(); r++)
            saved.add(panel.traceModel.getElementAt(r));
        MainWindowTest.edt(panel::reset);
        waitFor(() -> panel.traceModel.getSize() == 1);
        assertNotNull(onEdt(() -> panel.loadTraceFile(file)));
        settled();
        final List<Object> loaded = new ArrayList<>();
        for (int r = 0; r < panel.traceModel.getSize(); r++)
            loaded.add(panel.traceModel.getElementAt(r));
        // The loaded rows must equal the saved ones one by one under equals, with the last row
        // selected.
        assertEquals(saved, loaded);
        assertEquals(4, (int) onEdt(() -> panel.getSelectedTraceIndex()));
        // A trace handed over by the verifier opens at its end as well.
        final List<SymbolicTransition> handed = new ArrayList<>();
        // r takes only 0 and 2, so the transitions of those two rows are handed over.
        for (int r = 0; r < 3; r += 2)
            handed.add(panel.traceModel.getTransition(r));
        MainWindowTest.edt(() -> {
            panel.loadTrace(handed, 0);
        });
        settled();
        assertEquals(3, panel.traceModel.getSize());
        assertEquals(2, (int) onEdt(() -> panel.getSelectedTraceIndex()));
    }

    @Test
    void markVisitedMarksTheTraceAndTheReportHasARowPerProcessAndOneForTheSystem() throws Exception {
        step(0);
        step(0);
        MainWindowTest.edt(() -> {
            // The action reads the menu item's selected state. The finally block repeats this with
            // false, so later tests on the shared panel run unmarked.
            inspector.markVisited.setSelected(true);
            panel.markVisitedAction.actionPerformed(null);
        });
        try {
            // The synchronisation and one move alone: 4 locations and 3 edges are marked.
            int marked = 0;
            // Walks every node of each template, locations and edges alike, counting those with at
            // least one mark.
            for (final ProcessView view : panel.processViews)
                for (com.talvitec.model.core2.Node n = view.template.getFirst(); n != null; n = n.getNext())
                    if (view.coverage.getMarks(n) > 0)
                        marked++;
            assertEquals(7, marked);
            MainWindowTest.edt(() -> {
                panel.showCoverageAction.actionPerformed(null);
            });
            final CoverageDialog dialog = onEdt(() -> {
                // Gives null if no CoverageDialog is showing, and the test then fails on
                // dialog.rows.
                for (final Window w : Window.getWindows())
                    if (w instanceof CoverageDialog && w.isShowing())
                        return (CoverageDialog) w;
                return null;
            });
            assertEquals(3, dialog.rows.getRowCount());
            // Rows 0 and 1 are the processes and row 2 the whole system. Its fourth column reads 3
            // of the 4 edges, 75%.
            assertEquals("system", dialog.rows.getValueAt(2, 0));
            assertEquals("3/4 (75%)", dialog.rows.getValueAt(2, 3));
            MainWindowTest.edt(() -> {
                dialog.dispose();
            });
        } finally {
            MainWindowTest.edt(() -> {
                inspector.markVisited.setSelected(false);
                panel.markVisitedAction.actionPerformed(null);
            });
        }
    }

    @Test
    void theMessageChartGrowsWithTheTraceAndHasItsPopup() throws Exception {
        final int before = onEdt(() -> panel.mscPanel.getPreferredSize().height);
        step(0);
        // Each step adds two rows of ScenarioPanel.ROW to the chart's preferred height.
        assertEquals(before + 2 * ScenarioPanel.ROW, (int) onEdt(() -> panel.mscPanel.getPreferredSize().height));
        assertTrue(panel.mscPanel.isShowing());
        assertEquals(6, panel.mscPanel.getComponentPopupMenu().getComponentCount());
    }
}
