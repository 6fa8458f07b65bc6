/*
 * Runs one background worker that computes concrete successors and horizon data for the simulator
 * panel. The synchronized request methods overwrite the shared request fields, bump version and
 * notify. run waits for a version it has not seen, copies the fields under the lock and then calls
 * the engine outside it, so several quick requests collapse into the newest one. All Swing updates
 * are posted to the event thread, where a result whose captured version no longer matches is
 * dropped. The thread starts itself in the constructor and ends when interrupted while waiting.
 */
package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.engine.Engine;
import com.talvitec.engine.EngineException;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.DataSet2D;
import com.talvitec.model.system.GanttChart;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;

import java.awt.EventQueue;
import java.awt.Point;

import javax.swing.JViewport;

final class ConcreteSimulationThread
extends Thread {
    private TalvitecSystem system;
    private ConcreteState state;
    private SystemEdgeSelect[] edgeSelects;
    private double absTime;
    private double horizon;
    /**
     * Upper bound on delay passed to the engine: reset to 10 on each request, doubled or halved by
     * the horizon actions, and lowered to the successor's own maximum after each computation.
     */
    double maxDelay;
    // incremented on every request; results of outdated requests are dropped
    private int version = 0;
    private SimulatorPanel panel;

    public ConcreteSimulationThread(SimulatorPanel panel) {
        super("Sim2UpdateThread");
        this.panel = panel;
        this.start();
    }

    public final void run() {
        // Starts equal to the initial version, so nothing is computed until the first request
        // arrives.
        int lastVersion = 0;
        try {
            TalvitecSystem sys;
            while (true) {
                ConcreteState st;
                SystemEdgeSelect[] sels;
                double absTime;
                double horizon;
                synchronized (this) {
                    // A loop rather than an if guards against spurious wakeups; if several
                    // requests came in, only the field values of the newest one are seen.
                    while (lastVersion == this.version) {
                        this.wait();
                    }
                    sys = this.system;
                    st = this.state;
                    sels = this.edgeSelects;
                    absTime = this.absTime;
                    horizon = this.horizon;
                    lastVersion = this.version;
                    // The horizon actions are disabled, on the event thread, as soon as a request
                    // is taken.
                    EventQueue.invokeLater(() -> {
                        this.panel.expandHorizonAction.setEnabled(false);
                        this.panel.shrinkHorizonAction.setEnabled(false);
                    });
                }
                assert (st != null);
                Engine engine = this.panel.inspector.engine;
                // A request for a system the engine does not hold is dropped after the refresh:
                // lastVersion already matches, so the worker waits for the next request.
                if (sys != engine.getSystem()) {
                    this.panel.inspector.refreshSystem();
                    continue;
                }
                try {
                    ConcreteSuccessor succ;
                    engine.setStrategy(this.panel.selectedStrategy, false);
                    DataSet2D oldHorizon = null;
                    // A horizon of 0, as set by the delay actions, skips the old-horizon query and
                    // leaves oldHorizon null.
                    if (horizon != 0.0) {
                        oldHorizon = engine.getConcreteHorizon(sys, st, horizon);
                    }
                    succ = engine.getConcreteSuccessor(sys, st, sels, absTime, horizon, this.maxDelay);
                    // maxDelay can only fall here, e.g. 20 with a successor maximum of 12.5
                    // becomes 12.5.
                    this.maxDelay = Math.min(this.maxDelay, succ.getMaxDelay());
                    if (succ.getException() == null) {
                        // The chart and its views are Swing state, so they change on the event thread.
                        EventQueue.invokeLater(() -> {
                            GanttChart chart = succ.getGanttChart();
                            double time = absTime + horizon;
                            // drop charts after the selected step, then append the new one
                            int index = this.panel.getSelectedTraceIndex() / 2;
                            // E.g. selected index 5 gives slot 2. With 4 charts, the list is cut to
                            // charts 0–2 and the new chart is appended as the fourth, which is shown.
                            if (index < this.panel.ganttModel.charts.size() - 1) {
                                this.panel.ganttModel.charts = this.panel.ganttModel.charts.subList(0, index + 1);
                            }
                            this.panel.ganttModel.charts.add(chart);
                            this.panel.ganttModel.currentIndex = this.panel.ganttModel.charts.size() - 1;
                            this.panel.ganttModel.setCurrentTime(time);
                            GanttScrollPane scrollPane = this.panel.ganttPane;
                            GanttChartPanel cp = scrollPane.ganttPanel;
                            cp.chart = cp.model.getChart();
                            cp.updateSize();
                            JViewport vp = (JViewport)cp.getParent();
                            // Scrolls to the right end: a 900-pixel chart in a 300-pixel viewport
                            // gives x 600, a chart narrower than the viewport gives 0, and the
                            // vertical position is kept.
                            double x0 = vp.getExtentSize().getWidth();
                            double y0 = vp.getViewPosition().getY();
                            double max = cp.getPreferredSize().getWidth();
                            x0 = Math.max(0.0, max - x0);
                            vp.setViewPosition(new Point((int)x0, (int)y0));
                            cp.repaint();
                            scrollPane.rowHeader.revalidate();
                            scrollPane.rowHeader.repaint();
                            scrollPane.labelPanel.repaint();
                        });
                    }
                    // Captured so the event-thread code can tell whether a newer request arrived
                    // while the engine was busy.
                    int startVersion = lastVersion;
                    final DataSet2D oldHorizonCopy = oldHorizon;
                    // Computed from the successor state with maxDelay as just lowered, whatever
                    // horizon value was requested.
                    DataSet2D newHorizon = engine.getConcreteHorizon(sys, succ.getState(), this.maxDelay);
                    EventQueue.invokeLater(() -> {
                        // A failed successor reports the no-transitions message even for an
                        // outdated request, since this check runs before the version comparison.
                        if (succ == null || succ.getException() != null) {
                            Main.errorDialog.showError(SimulatorPanel.NO_TRANSITIONS_MESSAGE);
                            return;
                        }
                        if (startVersion != this.version) {
                            return;
                        }
                        this.panel.traceChanged = true;
                        // Horizon data is extended only while the last trace entry is selected.
                        if (this.panel.getSelectedTraceIndex() == this.panel.traceModel.getSize() - 1) {
                            if (oldHorizonCopy != null) {
                                this.panel.horizonModel.appendData(oldHorizonCopy);
                            }
                            if (newHorizon != null) {
                                this.panel.horizonModel.appendData(newHorizon);
                            }
                        }
                        // The choice list spans at least 10 time units.
                        this.panel.choiceList.timeSpan = Double.max(10.0, this.maxDelay);
                        this.panel.choiceList.repaint();
                        this.panel.onSuccessor(horizon, sels, succ);
                        // Storing the successor state makes a later increaseDelay or decreaseDelay
                        // recompute from the successor rather than from the originally requested
                        // state.
                        this.state = succ.getState();
                        this.panel.updateActions();
                        this.panel.scheduleRefresh();
                    });
                }
                catch (EngineException | CloneNotSupportedException e) {
                    EventQueue.invokeLater(() -> Main.errorDialog.showError(e.getMessage()));
                    continue;
                }
                catch (CannotEvaluateException e) {
                    // Evaluation errors also clear the panel's active task.
                    EventQueue.invokeLater(() -> {
                        this.panel.traceChanged = true;
                        this.panel.showEvaluationError(e);
                        this.panel.setActiveTask(null);
                    });
                }
            }
        }
        catch (InterruptedException interruptedException) {
            return;
        }
    }

    /**
     * Starts a fresh request: the system comes from the panel's document, maxDelay goes back to 10
     * and traceChanged stays false until a result is applied.
     */
    public synchronized void requestSuccessor(ConcreteState st, SystemEdgeSelect[] sels, double absTime, double horizon) {
        this.panel.traceChanged = false;
        this.system = (TalvitecSystem)this.panel.documentHolder.value;
        this.state = st;
        this.edgeSelects = sels;
        this.absTime = absTime;
        this.horizon = horizon;
        this.maxDelay = 10.0;
        ++this.version;
        this.notify();
    }

    public synchronized void increaseDelay() {
        // Below 10 the delay jumps to 10, otherwise it doubles (10, 20, 40); clearing edge
        // selections and horizon makes the next run recompute from the stored state with no chosen
        // edges and no old horizon.
        this.maxDelay = this.maxDelay < 10.0 ? 10.0 : this.maxDelay * 2.0;
        this.edgeSelects = new SystemEdgeSelect[0];
        this.horizon = 0.0;
        ++this.version;
        this.notify();
    }

    public synchronized void decreaseDelay() {
        // Above 20 the delay halves, above 10 up to 20 it drops to 10, and at 10 or less it stays:
        // 40 gives 20, 15 gives 10, 5 stays 5.
        this.maxDelay = this.maxDelay > 20.0 ? (this.maxDelay/= 2.0) : (this.maxDelay > 10.0 ? 10.0 : this.maxDelay);
        this.edgeSelects = new SystemEdgeSelect[0];
        this.horizon = 0.0;
        ++this.version;
        this.notify();
    }
}
