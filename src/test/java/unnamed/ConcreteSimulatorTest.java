/*
 * Drives the concrete simulator tab of a SystemInspector through its actions on the event thread.
 * The test methods run in a fixed order and share one panel and one growing trace. openTab loads a
 * one-clock model and waits until the trace holds the initial state and one edge is offered. Later
 * tests fire edges, run random steps, check the Gantt chart and plot, and save and load traces.
 * The class is skipped when the server executable is absent, and each test gets 60 seconds.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SymbolicSimulatorTest.onEdt;
import static unnamed.SymbolicSimulatorTest.waitFor;

import com.talvitec.engine.ConcreteTrace;
import com.talvitec.engine.Range;
import com.talvitec.gui.Main;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteTransitionRecord;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * The concrete simulator tab with the stand-in engine, on one clock x with invariant x <= 5 and a
 * self loop guarded x >= 2 that resets x.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(60)
class ConcreteSimulatorTest {
    /**
     * The plot element adds one series, x, which the plot checks read.
     */
    private static final String MODEL = "<nta><declaration>clock x;</declaration><template><name>P</name><declaration/>"
            + "<location id=\"a\" x=\"0\" y=\"0\"><name>L0</name><label kind=\"invariant\">x &lt;= 5</label></location>"
            + "<init ref=\"a\"/><transition><source ref=\"a\"/><target ref=\"a\"/><label kind=\"guard\">x &gt;= 2</label>"
            + "<label kind=\"assignment\">x = 0</label></transition></template><system>system P;</system>"
            + "<plot><title>clock</title><series>x</series></plot></nta>";
    /**
     * Shared by the ordered tests: each one continues from the trace the previous ones left.
     */
    private static SystemInspector inspector;
    private static SimulatorPanel panel;

    @BeforeAll
    static void openTab() throws Exception {
        // Skips the class instead of failing when the server file is missing or not executable.
        Assumptions.assumeTrue(new File(Main.getAppDir(), "bin-Linux/server").canExecute(), "no bundled stand-in engine");
        MainWindowTest.options();
        File model = File.createTempFile("conc", ".xml");
        Files.writeString(model.toPath(), MODEL);
        // The inspector is built and the model loaded on the event thread. After the concrete tab
        // is selected, the tab fills its trace and choices while the test waits.
        inspector = onEdt(() -> new SystemInspector());
        MainWindowTest.edt(() -> {
            inspector.loadSystem(model.toURI().toURL());
            inspector.tabs.setSelectedComponent(inspector.concreteSimulatorTab);
        });
        panel = inspector.concreteSimulatorTab;
        // Ready means a trace of just the initial state and exactly one offered transition, the
        // self loop.
        waitFor(() -> panel.traceModel.getSize() == 1 && panel.simulationModel.transitions.length == 1);
    }

    /**
     * Selects the only edge, sets the delay and fires it through the step action. Each step adds
     * two trace entries, a record and its target state, so the wait is for size + 2 with one edge
     * offered again.
     */
    private static void fire(double delay) throws Exception {
        int size = panel.traceModel.getSize();
        MainWindowTest.edt(() -> {
            panel.simulationModel.setSelectedIndex(0);
            panel.setDelay(delay);
            panel.getActionMap().get("step").actionPerformed(null);
        });
        waitFor(() -> panel.traceModel.getSize() == size + 2 && panel.simulationModel.transitions.length == 1);
    }

    @Test
    @Order(1)
    void openingTheTabShowsTheEdgeEnabledFromTwoToTheInvariant() throws Exception {
        // With invariant x <= 5 and guard x >= 2, the only range of allowed delays is [2, 5], and
        // the limit equals the invariant bound 5.
        Range r = panel.simulationModel.transitions[0].getRanges().getRanges().get(0);
        assertEquals(2.0, r.start, 1e-9);
        assertEquals(5.0, r.end, 1e-9);
        assertEquals(5.0, panel.simulationModel.limit.getDoubleValue(), 1e-9);
        // After opening, the initial state at index 0 is selected.
        assertEquals(0, (int) onEdt(() -> panel.traceList.getSelectedIndex()));
        assertEquals(1, panel.processViews.length);
        // A repaint of part of the edge's row, as after scrolling, draws that part of its bar.
        ChoicePanel choices = panel.choiceList;
        // The chooser is painted in full, then the image is blanked and painted again clipped to
        // one row height starting 1.5 rows down, so only that strip is redrawn.
        BufferedImage image = new BufferedImage(640, 100, BufferedImage.TYPE_INT_RGB);
        MainWindowTest.edt(() -> {
            choices.setSize(640, 100);
            Graphics2D g = image.createGraphics();
            g.setClip(0, 0, 640, 100);
            choices.paintComponent(g);
            g.setClip(0, choices.rowHeight * 3 / 2, 640, choices.rowHeight);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 640, 100);
            choices.paintComponent(g);
        });
        // Time 3.5 lies inside [2, 5], so the pixel there, two below the top of the clip, must not
        // be white.
        assertTrue(image.getRGB(choices.timeToPixel(3.5, 0), choices.rowHeight * 3 / 2 + 2) != Color.WHITE.getRGB());
    }

    @Test
    @Order(2)
    void firingAtThreeGivesTheStateAtTimeThreeWithXReset() throws Exception {
        // After firing at delay 3 the new state sits at index 2 (initial state, record, state), at
        // time 3.0 and with x reset to 0 by the assignment.
        fire(3.0);
        ConcreteState s = (ConcreteState) panel.traceModel.getElementAt(2);
        assertEquals(3.0, s.getTime(), 1e-9);
        assertEquals(0.0, s.getClockValues()[0], 1e-9);
        assertEquals(2, (int) onEdt(() -> panel.traceList.getSelectedIndex()));
        // The plot's time follows the selected state to 3.0.
        assertEquals(3.0, onEdt(() -> ((PlotView) panel.horizonModel.plots.get(0)).time), 1e-9);
        final javax.swing.JList list = panel.traceList;
        // The record at index 1 shows its delay, then the process and the source and target
        // locations.
        assertEquals("delay 3.0: P: L0 -> L0", onEdt(() -> ((javax.swing.JLabel) list.getCellRenderer()
                .getListCellRendererComponent(list, list.getModel().getElementAt(1), 1, false, false)).getText()));
        // a delay outside every range clears the choice, so nothing can be fired
        MainWindowTest.edt(() -> {
            // 7.0 is past the invariant bound 5, so the selected index drops to -1.
            panel.simulationModel.setSelectedIndex(0);
            panel.setDelay(7.0);
        });
        assertEquals(-1, panel.simulationModel.selectedIndex);
    }

    @Test
    @Order(3)
    void randomRunKeepsEveryDelayInItsRangeAndTheTraceCanBeWalked() throws Exception {
        // With the slider at 10, randomAction starts a random run. Once 20 new entries exist the
        // same action is called again, and the test waits 300 ms before reading records.
        int start = panel.traceModel.getSize();
        MainWindowTest.edt(() -> {
            panel.slider.setValue(10);
            panel.randomAction.actionPerformed(null);
        });
        waitFor(() -> panel.traceModel.getSize() >= start + 20);
        MainWindowTest.edt(() -> {
            panel.randomAction.actionPerformed(null);
        });
        Thread.sleep(300);
        List<ConcreteTransitionRecord> recs = new ArrayList<>();
        MainWindowTest.edt(() -> {
            // Records sit at odd indexes, between the states at even ones.
            for (int i = 1; i < panel.traceModel.getSize(); i += 2)
                recs.add(panel.traceModel.getRecord(i));
        });
        assertTrue(recs.size() >= 10);
        // Every random delay must fall within the enabled range [2, 5].
        for (ConcreteTransitionRecord r : recs)
            assertTrue(r.getDelay() >= 2.0 && r.getDelay() <= 5.0, "delay " + r.getDelay());
        MainWindowTest.edt(() -> {
            // first selects index 0; then next, next and prev end at index 1.
            panel.firstAction.actionPerformed(null);
        });
        waitFor(() -> panel.traceList.getSelectedIndex() == 0);
        MainWindowTest.edt(() -> {
            panel.nextAction.actionPerformed(null);
            panel.nextAction.actionPerformed(null);
            panel.prevAction.actionPerformed(null);
        });
        assertEquals(1, (int) onEdt(() -> panel.traceList.getSelectedIndex()));
        MainWindowTest.edt(() -> {
            // play walks the trace until its last entry is selected.
            panel.getActionMap().get("play").actionPerformed(null);
        });
        waitFor(() -> panel.traceList.getSelectedIndex() == panel.traceModel.getSize() - 1);
    }

    @Test
    @Order(4)
    void ganttChartFollowsTheRunAndPlotsGetTheHorizon() throws Exception {
        GanttChartPanel chart = panel.ganttPane.ganttPanel;
        // The chart model keeps one chart per step and shows the last one.
        assertFalse(panel.ganttModel.charts.isEmpty());
        assertEquals(panel.ganttModel.charts.get(panel.ganttModel.charts.size() - 1), panel.ganttModel.getChart());
        // Zoom to fit must change the chart scale from what it was before.
        double before = chart.scale;
        MainWindowTest.edt(() -> {
            panel.ganttZoomFitAction.actionPerformed(null);
        });
        assertTrue(chart.scale != before);
        PlotView view = (PlotView) panel.horizonModel.plots.get(0);
        // The plot view must be inside a JHorizonPane that is visible.
        assertTrue(onEdt(() -> javax.swing.SwingUtilities.getAncestorOfClass(JHorizonPane.class, view).isVisible()));
        // The plot has collected data for its one series, titled x.
        assertTrue(view.dataList.getData(0).size() > 0);
        assertEquals("x", view.dataList.getData(0).getTitle());
        // Saving the plot's data where no file can be made says so.
        Main.errorDialog = new MessageDialog(null, "Error", JOptionPane.ERROR_MESSAGE);
        List<String> titles = new ArrayList<>();
        // Every 50 ms the timer handles each newly shown dialog once, keyed by title. A file
        // chooser gets a path in a directory that does not exist and is approved; any other dialog
        // is closed.
        Timer answer = new Timer(50, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !titles.contains(((JDialog) w).getTitle())) {
                    titles.add(((JDialog) w).getTitle());
                    JFileChooser chooser = MainWindowTest.find(((JDialog) w).getContentPane(), JFileChooser.class);
                    if (chooser == null)
                        w.dispose();
                    else {
                        chooser.setSelectedFile(new File("/nonexistent/plot.csv"));
                        chooser.approveSelection();
                    }
                }
        });
        answer.start();
        // The second popup item saves the plot data, and the timer answers the dialogs it opens.
        MainWindowTest.edt(() -> ((javax.swing.JMenuItem) view.popupMenu.getComponent(1)).doClick());
        answer.stop();
        // Exactly the save dialog and then the error dialog appeared, in that order.
        assertEquals(List.of("Save plot data", "Error"), titles);
    }

    @Test
    @Order(5)
    void traceSavesLoadsBackAndAVerifierTraceLoads() throws Exception {
        // The whole trace is saved to a temp .uctr file, and saveTraceFile must return non-null.
        File f = File.createTempFile("trace", ".uctr");
        int size = panel.traceModel.getSize();
        ConcreteState last = (ConcreteState) panel.traceModel.getElementAt(size - 1);
        assertNotNull(onEdt(() -> panel.saveTraceFile(f)));
        // The trace is cleared by setting a null initial state and then reloaded from the file in
        // the same event-thread call.
        onEdt(() -> {
            panel.traceModel.setInitialState(null);
            return panel.loadTraceFile(f);
        });
        // The reloaded trace must have the same length and an equal last state, including its
        // time.
        assertEquals(size, panel.traceModel.getSize());
        assertEquals(last.getTime(), ((ConcreteState) panel.traceModel.getElementAt(size - 1)).getTime(), 1e-9);
        assertEquals(last, panel.traceModel.getElementAt(size - 1));

        // Builds a one-step trace by hand from the initial state and the first record, in the form
        // a verifier trace takes.
        List<ConcreteTransitionRecord> recs = new ArrayList<>();
        recs.add(panel.traceModel.getRecord(1));
        ConcreteTrace trace = new ConcreteTrace((ConcreteState) panel.traceModel.getElementAt(0), recs);
        MainWindowTest.edt(() -> {
            // Loading it replaces the current trace: three entries with the last one selected, and
            // a strategy combo holding a single empty item.
            panel.loadTrace(trace, 0);
        });
        assertEquals(3, panel.traceModel.getSize());
        assertEquals(2, (int) onEdt(() -> panel.traceList.getSelectedIndex()));
        assertEquals(1, panel.strategyCombo.getItemCount());
        assertEquals("", panel.strategyCombo.getItemAt(0));
    }
}
