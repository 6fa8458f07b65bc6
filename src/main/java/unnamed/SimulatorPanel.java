/*
 * Drives an interactive concrete simulation view built from a trace list, a choice model of
 * enabled transitions with a delay position, process views, a variable tree, plots and a Gantt
 * chart. Selecting a trace row, refreshing or firing a choice sends a successor request to the
 * simulator thread, and onSuccessor stores the new current state, extends the trace and reloads
 * the choices. State changes set dirty flags, and scheduleRefresh merges them into one event-queue
 * pass that updates the views and enables or disables the actions. Play and random runs are
 * repeating tasks kept in activeTaskHolder: advanceTask steps the selection forward and fireTask
 * fires the selected choice.
 */
package unnamed;

import com.talvitec.engine.ConcreteTrace;
import com.talvitec.model.core2.Location;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;
import com.talvitec.model.system.concrete.ConcreteTransition;
import com.talvitec.model.system.concrete.ConcreteTransitionRecord;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@ComponentNames({
        "strategyCombo",   "choicePane",   "delaySpinner",   "traceList",
        "randomButton",    "slider",       "variableTree",   "processScrollPane",
        "mainArea",        "mainSplit",    "horizonPane",
        "ganttPaneParent", "ganttPane",
})
 public final class SimulatorPanel extends TabPanel implements ChoiceListener, ListDataListener, ListSelectionListener {
    private JSpinner delaySpinner;
    private JScrollPane processScrollPane;
    private JHorizonPane horizonPane;
    public GanttScrollPane ganttPane;
    JPanel ganttPaneParent;
    private MainSplitPane mainSplit;
    ChoicePanel choiceList;
    private JScrollPane choicePane;
    JComboBox strategyCombo;
    RandomButton randomButton;
    private DelaySpinnerModel delayModel;
    ChoiceModel simulationModel;
    ConcreteTraceListModel traceModel;
    PlotManager horizonModel = new PlotManager();
    protected GanttModel ganttModel;
    // One flag per variable, shared by the variable tree and the selection dialog; reset sets it
    // to null until buildProcessViews reloads it from the system.
    private boolean[] visibleVariables;
    // Each dirty flag marks one part of the view as stale until the next queued refresh pass
    // clears it. refreshPending keeps more than one pass from being queued at a time.
    private boolean locationsDirty, variablesDirty, edgesDirty, controlsDirty, refreshPending;
    // The controls block of the refresh pass runs only once this is true, and in this class only
    // loadTrace sets it.
    boolean traceChanged = false;
    // The state whose choices are held in simulationModel; it is null while no trace row is
    // selected.
    private ConcreteState currentState;
     final ConcreteSimulationThread simulator;
    // Holds the pending repeating task (advanceTask, fireTask or none); a pending task disables
    // most of the manual controls.
    private final DelayedRunnableThread activeTaskHolder;
    // Coverage observers, one slot per process, which are sized and filled in buildProcessViews
    // and fed the first record's edges and locations in loadTrace.
    private final SimulationTracker edgeHighlights = new SimulationTracker();

    // Moves the selection one row forward and ends the play when the selection is already on the
    // last row. For example, with 5 rows and row 4 selected, 4 >= 4 clears the active task.
    final Runnable advanceTask =
        () -> {
            int i;
            if ((i = getSelectedTraceIndex()) >= traceList.getModel().getSize() - 1) {
                setActiveTask(null);
            } else {
                i++;
                selectTraceIndex(i);
            }
        };
    // Fires only when a state is current and a choice is selected; otherwise this tick does
    // nothing and the random run stays pending.
    final Runnable fireTask =
        () -> {
            if (currentState != null) {
                if (simulationModel.selectedIndex >= 0) {
                    fireSelectedTransition();
                }
            }
        };

    public AbstractAction resetDelayAction = new ResetDelayAction(this);
    private AbstractAction playAction = new PlayTraceAction(this);
    private AbstractAction stepAction = new FireTransitionAction(this);
    public AbstractAction expandHorizonAction = new ExpandHorizonAction(this);
    public AbstractAction shrinkHorizonAction = new ShrinkHorizonAction(this);
    public AbstractAction randomAction = new RandomRunAction(this);
    public AbstractAction nextAction = new StepForwardAction(this);
    public AbstractAction prevAction = new StepBackAction(this);
    public AbstractAction firstAction = new FirstStepAction(this);
    private AbstractAction lastAction = new LastAction(this);
    public AbstractAction ganttZoomFitAction = new GanttZoomFitAction(this);
    public AbstractAction showGanttAction = new AbstractAction() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // Brings the concrete simulator, which holds the Gantt chart, to the front.
            inspector.tabs.setSelectedComponent(SimulatorPanel.this);
        }
    };
    public AbstractAction strategyChoosenAction = new StrategyChosenAction(this);
    public AbstractAction refreshAction = new RefreshAction(this);
    // Starts empty to match the blank combo entry the constructor adds, so selecting that entry
    // causes no reset.
    String selectedStrategy = "";
    // Set when a fired transition reports an evaluation error, so that onSuccessor skips the same
    // error once on the next simulation-only successor.
    private boolean exceptionPending = false;
    // savedHorizon and savedVisible are captured by suspendActions and restored by
    // buildProcessViews when the view is not the first one.
    private double[] savedHorizon = null;
    private boolean[] savedVisible = null;
    // Shrink is enabled when the maximum delay exceeds 10. Expand is enabled when delay + 1 stays
    // below the limit (infinity when unbounded) and the delay is under 2E10. For example, maxDelay
    // 10 with limit 20 disables shrink (10 is not > 10) and enables expand (11 < 20).
    final void updateActions() {
        double delay = simulator.maxDelay;
        double invariant = simulationModel.limit.isUnbounded() ? Double.POSITIVE_INFINITY : simulationModel.limit.getDoubleValue();

        shrinkHorizonAction.setEnabled((delay > 10.0));
        expandHorizonAction.setEnabled(((delay + 1.0) < invariant) && delay < 2E10);
    }
    @Override
    public final String getTabName() {
        return resourceBundle.getString("sc_tabname");
    }

    @Override
    public final String getTabTooltip() {
        return resourceBundle.getString("sc_tabtooltip");
    }

    @Override
    public final Icon getTabIcon() {
        return null;
    }

    // The selected choice's edges and the delay position are read before simulationModel.reset()
    // is called. selectedIndex must be a valid index, because the array is read before the
    // null-state check. The absolute time comes from the selected row with zero delay, and the
    // delay is passed separately.
    public final void fireSelectedTransition() {
        int i = simulationModel.selectedIndex;
        SystemEdgeSelect[] edges = simulationModel.transitions[i].getEdges();
        double delay = simulationModel.position;
        if (currentState == null)
            throw new IllegalStateException("Attempt to fire a transition while no state was selected");

        double absTime = timeAt(0.0);
        simulationModel.reset();
        simulator.requestSuccessor(currentState, edges, absTime, delay);
    }

    // Copies the current choices into a list; callers only use its size.
    private ArrayList getTransitionList() {
        ConcreteTransition[] ts = simulationModel.transitions;
        ArrayList transitions = new ArrayList();
        for (int i = 0; i < ts.length; ++i) {
            transitions.add(ts[i]);
        }

        return transitions;
    }

    // Starts one random step from the selected row, or from the last row when nothing is selected.
    // A transition row is moved to the next row, and currentState is used when that row holds no
    // state. Returns false, so callers can stop a random run, when there is no state or no choice
    // to fire.
    private boolean startRun() {
        int index;
        if ((index = traceList.getSelectedIndex()) < 0) {
            index = traceModel.getSize() - 1;
        }
        if (ConcreteTraceListModel.isTransition(index)) {
            index++;
        }
        ConcreteState state;
        if ((state = (ConcreteState) traceModel.getStateAt(index)) == null) {
            state = currentState;
        }
        if (state == null) return false;

        ArrayList transitions = getTransitionList();

        if (transitions.size() > 0) {
            inspector.engine.submit(new RandomTransitionTask(this, state));
            return true;
        }
        return false;
    }

    public final double getCurrentTime() {
        return timeAt(simulationModel.position);
    }

    // Adds the delay to the time of the selected state, or of the state before a selected
    // transition row. With no selection it returns the delay itself. For example, a state row at
    // time 4.0 with delay 1.5 gives 5.5.
    private double timeAt(double delay) {
        int i;

        if ((i = getSelectedTraceIndex()) >= 0) {
            if (ConcreteTraceListModel.isState(i)) {
                return ((ConcreteState)traceModel.getElementAt(i)).getTime() + delay;
            }
            return ((ConcreteState)traceModel.getElementAt(i - 1)).getTime() + delay;
        }

        return delay;
    }

    public final void setDelay(double delay) {
        simulationModel.setPosition(delay);
    }

    // Handles one simulator result. A non-empty selects array means a transition was fired and
    // must be recorded in the trace; an empty one only reloads the choices of an existing state.
    protected final void onSuccessor(double time, SystemEdgeSelect[] selects, ConcreteSuccessor successor) {
        currentState = successor.getState();
        assert currentState != null;

        // The invariant becomes the limit that bounds the delay position and the horizon actions
        // in updateActions.
        simulationModel.setLimit(currentState.getInvariant());
        // The successor's own time for the Gantt chart and the plots: the selection still shows
        // the source of a fired transition.
        ganttModel.setCurrentTime(currentState.getTime());
        ganttPane.ganttPanel.repaint();
        for (int i = 0; i < horizonPane.tabs.getTabCount(); i++) {
            ((PlotView) horizonPane.tabs.getComponentAt(i)).setTime(currentState.getTime());
        }
        locationsDirty = true;
        scheduleRefresh();
        markStateDirty();

        // A fired transition always shows its error and marks it pending. A simulation-only
        // successor shows an error only when none is pending, and it clears the mark, so one
        // pending error suppresses exactly one later report.
        if (successor.getException() != null) {
            boolean doShow;
            if (selects.length > 0) {
                doShow = true;
                exceptionPending = true;
            } else {
                doShow = exceptionPending == false;
                exceptionPending = false;
            }
            if (doShow) {
                showEvaluationError(successor.getException());
            }
        }
        if (selects.length > 0) { //Actual transition was performed
            // The record is added at the source state's row: a selected transition row steps back
            // to the state before it.
            int i = getSelectedTraceIndex();
            i = ConcreteTraceListModel.isState(i) ? i : i - 1;
             traceModel.addTransition(i, new ConcreteTransitionRecord(time, selects, currentState));
            simulationModel.setTransitions(successor.getTransitions(), successor.getMaxDelay());

            // A random run continues by starting the next step from the new state and stops when
            // startRun finds nothing to fire.
            if (isRandomRunActive() && !startRun()) {
                setActiveTask(null);
            }
        } else {                //Simulation only
            simulationModel.setTransitions(successor.getTransitions(), successor.getMaxDelay());
            // A selected state row moves to the next row, where the transition taken from it was
            // recorded. If that row is inside the trace, its edges are preselected. For example,
            // state row 2 of 5 rows gives 3 < 4, so record 3's edges are chosen; state row 4 gives
            // 5, so nothing is chosen.
            int i = getSelectedTraceIndex();
            if (ConcreteTraceListModel.isState(i)) {
                i++;
            }
            if (isRandomRunActive() && !startRun()) {
                setActiveTask(null);
            } else if (i >= 0 && i < traceModel.getSize() - 1 ) {
                simulationModel.selectEdges(traceModel.getRecord(i).getEdges());
            }
        }
        markEdgesDirty();
    }

     // A different pending task is first cancelled and both toggle actions are unselected. A task
     // is installed only when nothing is pending: advanceTask selects play, and fireTask starts a
     // run and selects random. Passing null, or the task already pending, clears everything, so a
     // second call with the same task toggles it off.
     final void setActiveTask(Runnable task) {
         if (activeTaskHolder.getPending() != task) {
             activeTaskHolder.setPending(null);
             playAction.putValue(Action.SELECTED_KEY, Boolean.FALSE);
             randomAction.putValue(Action.SELECTED_KEY, Boolean.FALSE);
         }
         if (activeTaskHolder.getPending() == null && (task != null)) {
             if (task == advanceTask) {
                 playAction.putValue(Action.SELECTED_KEY, Boolean.TRUE);
             } else if (task == fireTask) {
                 startRun();
                 randomAction.putValue(Action.SELECTED_KEY, Boolean.TRUE);
             }
             activeTaskHolder.setPending(task);
         } else {
             playAction.putValue(Action.SELECTED_KEY, Boolean.FALSE);
             randomAction.putValue(Action.SELECTED_KEY, Boolean.FALSE);
             activeTaskHolder.setPending(null);
         }
         markEdgesDirty();
    }

    private boolean isRandomRunActive() {
        return activeTaskHolder.getPending() == fireTask;
    }

    // Loads a trace into the list. The views are rebuilt first when needed, because the coverage
    // observers used below are created there.
    public final void loadTrace(ConcreteTrace s, int configuration) {
        if (needsRebuild && documentHolder != null) {
            buildProcessViews();
        }
        markStateDirty();

         traceModel.setTrace(s, configuration);
        // Row 0 is the initial state alone; the first record is row 1.
        ConcreteTransitionRecord rec = traceModel.getSize() > 1 ? traceModel.getRecord(1) : null;

        // Coverage counts only the first record. A record without edges counts every target
        // location. Otherwise each edge and its target location is counted, but only for processes
        // that have an observer.
        if (edgeHighlights.tracing && rec != null) {
            SystemEdgeSelect[] edges = rec.getEdges();
            if (edges == null) {
                SystemLocation[] locations = rec.getTarget().getLocations();
                for (int j = 0; j < locations.length; j++) {
                    edgeHighlights.observers[j].update(locations[j].getLocation(), 1);
                }
            } else {
                for (int j = 0; j < edges.length; j++) {
                    SystemEdgeSelect edge = edges[j];
                    int k = edge.getProcess().getIndex();
                    if (edgeHighlights.observers[k] != null) {
                        com.talvitec.model.core2.Edge e = edge.getEdge();
                        edgeHighlights.observers[k].update(e, 1);
                        edgeHighlights.observers[k].update(e.getTarget(), 1);
                    }
                }
            }
        }

        // Selecting the last row triggers valueChanged, which requests that row's choices. Every
        // dirty flag is then set so the whole view refreshes.
        selectTraceIndex(traceModel.getSize() - 1);
        locationsDirty = true;
        variablesDirty = true;
        edgesDirty = true;
        controlsDirty = true;
        traceChanged = true;

        saveTraceAction.setEnabled(traceModel.getSize() > 0);
        scheduleRefresh();
   }
    // Reloads the plots from the document and clears the choices and the initial trace state. The
    // refresh from the system and the strategy reload happen only while the panel is visible.
    @Override
    public final void reset() {
        super.reset();

        horizonModel.loadSystem((TalvitecSystem)documentHolder.value);
        simulationModel.reset();
        ganttPane.createHeader();
       traceModel.setInitialState(null);
        visibleVariables = null;

        if (isVisible()) {
            refreshFromSystem();
            refreshStrategies();
        }
    }

    // Random is always offered. Stochastic is enabled only when a system is loaded and supports
    // the stochastic method.
    private void populateRandomButton() {
        randomButton.clear();
        randomButton.addOption("Random", "random", true);
        randomButton.addOption("Stochastic", "stochastic", documentHolder.value != null && ((TalvitecSystem)documentHolder.value).getSupportedMethods().stochastic);
    }

    // Clears needsRebuild even when no system is loaded. Otherwise it creates one ProcessView per
    // process, attaches each view's coverage as observer i, and replaces horizonModel with a fresh
    // PlotManager bound to the pane and the variable tree.
    private void buildProcessViews() {
        TalvitecSystem sys = (TalvitecSystem)documentHolder.value;
        populateRandomButton();
        needsRebuild = false;

        if (sys == null) {
            return;
        }

        processViews = new ProcessView[sys.getNoOfProcesses()];
        edgeHighlights.setObserverCount(processViews.length);
        for (int i = 0; i < processViews.length; i++) {
            com.talvitec.model.system.Process process = sys.getProcess(i);

            processViews[i] = new ProcessView(this, process.getName(), process.getTranslator());
            mainArea.add(processViews[i]);
            processViews[i].setTemplate(process.getTemplate());
            edgeHighlights.setObserver(i, processViews[i].coverage);
        }

        visibleVariables = sys.getVisible();
        horizonModel = new PlotManager();
        horizonModel.loadSystem(sys);
        horizonPane.setModel(horizonModel);
        variableTree.setSystem(sys, visibleVariables, horizonModel);

        // With an initial trace the zoom is 0.75 and the view scrolls to the origin. Otherwise the
        // horizon and visibility captured in suspendActions are restored.
        if (isFirstView()) {
            setZoom(0.75);
            mainArea.scrollRectToVisible(new Rectangle());
        } else {
            if (savedHorizon != null) {
                setZoom(savedHorizon);
            }
            if (savedVisible != null)
                setHidden(savedVisible);
        }
    }

    // Submits the initial-state task with the current strategy, and does nothing when no system is
    // loaded.
    final void loadInitialState() {
        TalvitecSystem system = (TalvitecSystem)documentHolder.value;
        String strategy = this.selectedStrategy;

        if (system == null) {
            return;
        }
        inspector.engine.submit(new ConcreteInitialStateTask(this, system, strategy));
    }

     // Acts only on a change. An index outside the list clears the selection, and either outcome
     // reaches valueChanged through the selection listener.
     final void selectTraceIndex(int i) {
        if (i != getSelectedTraceIndex()) {
            if (traceList != null && i >= 0 && i < traceList.getModel().getSize()) {
                traceList.setSelectedIndex(i);
                traceList.ensureIndexIsVisible(i);
            } else {
                traceList.clearSelection();
            }
        }
    }

    // Lists the variables, then the clocks, leaving out any clock named "t(0)"; the array is one
    // shorter when that clock is present. For example, 3 variables and 2 clocks including "t(0)"
    // give 4 names, with the other clock at index 3. On confirmation, the tree is rebuilt with
    // visibleVariables.
    @Override
    public final void refreshVariables() {
        int i = 0;
        TalvitecSystem sys = (TalvitecSystem)documentHolder.value;
        int ln = sys.getNoOfVariables();
        int cn = sys.getNoOfClocks();
        String[] names;

        if(sys.getClockNames().contains("t(0)"))
        	names = new String[ln + cn - 1];
        else
        	names = new String[ln + cn];
        
        for (; i < ln; ++i) {
            names[i] = sys.getVariableName(i);
        }
        for (int j = 0; j < cn; ++j) {
        	if(!sys.getClockName(j).equals("t(0)")){
        	names[i] = sys.getClockName(j);
        	++i;
        	}
        }

        if (VariableSelectionDialog.select((Frame)getTopLevelAncestor(),
                                   resourceBundle.getString("s_visibleVariables"), names,
                                   visibleVariables)) {
            variableTree.setSystem((TalvitecSystem)documentHolder.value, visibleVariables, horizonModel);
            variableTree.setState(currentState, null, visibleVariables);
        }
    }

    private void markStateDirty() {
        variablesDirty = true;
        scheduleRefresh();
    }

    // This sets controlsDirty only. Edge highlights are redrawn only when edgesDirty is also set,
    // as onIndexChanged and loadTrace do.
    private void markEdgesDirty() {
        controlsDirty = true;
        scheduleRefresh();
    }

     // Queues a single pass on the event thread that applies every flag set before it runs, in the
     // order locations, variables, edges, controls. Flags set while a pass is queued are picked up
     // by that same pass.
     final void scheduleRefresh() {
        if (!refreshPending) {
            refreshPending = true;
            EventQueue.invokeLater(() -> {
                if (locationsDirty) {
                    if (currentState != null) {
                        SystemLocation[] ls = currentState.getLocations();
                        // Taking the smaller of the process count and the view count keeps the
                        // loop inside both arrays when the system and the views differ in size.
                        int max = Math.min(((TalvitecSystem)documentHolder.value).getNoOfProcesses(), processViews.length);
                        for (int k = 0; k < max; ++k) {
                            processViews[k].setLocation(ls[k].getLocation());
                        }
                    } else {
                        for (ProcessView proc : processViews) {
                            proc.setLocation((Location)null);
                        }
                    }
                    locationsDirty = false;
                }
                if (variablesDirty) {
                    if (currentState != null) {
                        variableTree.setState(currentState, null, visibleVariables);
                    }
                    variablesDirty = false;
                }
                // All highlights are cleared, then each edge of the selected choice is highlighted
                // in the view of its own process.
                if (edgesDirty) {
                    int i = simulationModel.selectedIndex;
                    ConcreteTransition[] ts = simulationModel.transitions;
                    for (ProcessView view : processViews) {
                        view.setEdge(null);
                    }
                    if (i >= 0 && i < ts.length) {
                        SystemEdgeSelect[] edges = ts[i].getEdges();
                        for (int j = 0, ll = edges.length; j < ll; j++) {
                            SystemEdge edge = edges[j];
                            processViews[edge.getProcess().getIndex()].setEdge(edge.getEdge());
                        }
                    }
                    edgesDirty = false;
                }
                // The manual controls require that no task is pending. Play is blocked only by a
                // random run, and random only by play. For example, with 5 rows and row 4
                // selected, play, next and last are all disabled.
                if (controlsDirty && traceChanged) {
                    choiceList.setEnabled(simulationModel.transitions.length > 0 && activeTaskHolder.getPending() == null);
                    resetDelayAction.setEnabled(getSelectedTraceIndex() != -1 && simulationModel.position != 0.0d && activeTaskHolder.getPending() == null);
                    playAction.setEnabled(getSelectedTraceIndex() != -1 && getSelectedTraceIndex() != traceModel.getSize() - 1 && !isRandomRunActive());
                    stepAction.setEnabled(simulationModel.selectedIndex != -1 && activeTaskHolder.getPending() == null && currentState != null);
                    updateActions();

                    ArrayList transitions = getTransitionList();
                    randomAction.setEnabled(transitions.size() > 0 && activeTaskHolder.getPending() != advanceTask );

                    nextAction.setEnabled(getSelectedTraceIndex() != -1 && (getSelectedTraceIndex() != (traceModel.getSize() - 1)) && activeTaskHolder.getPending() == null);

                    prevAction.setEnabled((getSelectedTraceIndex() > 0) && activeTaskHolder.getPending() == null);

                    firstAction.setEnabled((traceModel.getSize() > 0) && getSelectedTraceIndex() > 0 && activeTaskHolder.getPending() == null);

                    lastAction.setEnabled((traceModel.getSize() > 0) && getSelectedTraceIndex() != traceModel.getSize() - 1 && activeTaskHolder.getPending() == null);

                    delaySpinner.setEnabled(getSelectedTraceIndex() != -1 && activeTaskHolder.getPending() == null);
                    controlsDirty = false;
                }

                saveTraceAction.setEnabled(traceModel.getSize() > 0);
                refreshPending = false;
            });
        }
    }

    // The combo's strategy becomes selectedStrategy; a change restarts the simulation from the initial
    // state. A cleared combo (no selection) changes nothing.
    @Override
    public final void updateStrategy() {
        String chosen = (String) strategyCombo.getSelectedItem();
        if (chosen != null && !chosen.equals(selectedStrategy)) {
            selectedStrategy = chosen;
            reset();
        }
    }

    // Asks the engine again for the choices of the selected state.
    final void refreshSelectedState() {
        int i = getSelectedTraceIndex();
        if (i >= 0) {
            double time = timeAt(0.0d);
            simulationModel.reset();
            // An empty edge array makes this a simulation-only request, so onSuccessor reloads the
            // choices without adding a record.
            simulator.requestSuccessor((ConcreteState) traceModel.getStateAt(i), new SystemEdgeSelect[0], time, 0.0d);
        }
    }

    public final void refreshStrategies() {
        inspector.engine.submit(new ConcreteStrategyListTask(this));
    }

    @Override
    public final void intervalAdded(ListDataEvent evt) {
        // Selects the last row that was added, so the selection follows the trace as it grows.
        selectTraceIndex(evt.getIndex1());
    }

    @Override
    public final void intervalRemoved(ListDataEvent evt) {
        int i;
        // The selection is cleared when it lies in [index0, index1], both included.
        if ((i = getSelectedTraceIndex()) >= evt.getIndex0() && i <= evt.getIndex1()) {
            selectTraceIndex(-1);
        }
    }

    @Override
    public final void contentsChanged(ListDataEvent listDataEvent) {
    }

    // Clearing the selection zeros the delay and drops the current state. A newly selected row
    // asks for its choices only when it holds a different state, using a simulation-only request
    // at zero delay.
    @Override
    public final void valueChanged(ListSelectionEvent e) {
        int i;
        if ((i = getSelectedTraceIndex()) == -1) {
            setDelay(0.0d);
            currentState = null;
        } else {
            ConcreteState state = (ConcreteState)traceModel.getStateAt(i);
            if (state != currentState) {
                double time = timeAt(0.0d);
                simulationModel.reset();
                simulator.requestSuccessor(state, new SystemEdgeSelect[0], time, 0.0d);
            }
        }
        markEdgesDirty();
    }

    @Override
    public final void onPositionChanged() {
        markStateDirty();
        markEdgesDirty();
        delayModel.fireStateChanged();
        // The plots follow the absolute time at the new delay position.
        double time = timeAt(simulationModel.position);
        for (int i = 0; i < horizonPane.tabs.getTabCount(); i++) {
            ((PlotView) horizonPane.tabs.getComponentAt(i)).setTime(time);
        }
    }

    @Override
    public final void onTransitionsChanged(ChoiceModel simulation) {
    }

    @Override
    public final void onIndexChanged() {
        markEdgesDirty();
        // edgesDirty is set here so that the newly selected choice gets highlighted. The spinner
        // is enabled right away instead of waiting for the queued pass.
        edgesDirty = true;
        scheduleRefresh();

        delaySpinner.setEnabled(getSelectedTraceIndex() != -1 && activeTaskHolder.getPending() == null);
    }

    @Override
    public final void onLimitChanged() {
    }

    @Override
    public final void refreshFromSystem() {
        TalvitecSystem sys = (TalvitecSystem)documentHolder.value;

        loadTraceAction.setEnabled(sys != null);
        saveTraceAction.setEnabled(sys != null && traceModel.getSize() > 0);
        inspector.viewProcessesAction.setEnabled(sys != null);
        inspector.viewVariablesAction.setEnabled(sys != null);
        inspector.viewFullDBMAction.setEnabled(false);
        refreshAction.setEnabled(true);

        // A pending rebuild creates a new Gantt model, rebuilds the views and then requests the
        // initial state, so the views exist before any result arrives.
        if (needsRebuild && sys != null) {
            ganttModel = new GanttModel();
            ganttPane.setModel(ganttModel);
            buildProcessViews();
            loadInitialState();
        }
    }

    // Stops any run and saves the zoom and hidden settings that buildProcessViews restores later.
    @Override
    public final void suspendActions() {
        setActiveTask(null);
        savedHorizon = saveZoom();
        savedVisible = saveHidden();
        inspector.viewProcessesAction.setEnabled(false);
        inspector.viewVariablesAction.setEnabled(false);
        refreshAction.setEnabled(false);
    }

    @Override
    public final TraceModelBase getTraceModel() {
        return traceModel;
    }

    public SimulatorPanel(SystemInspector inspector, DocumentHolder holder) {
        super(inspector, holder);

        this.ganttModel = new GanttModel();

        activeTaskHolder = new DelayedRunnableThread();
        simulator = new ConcreteSimulationThread(this);

        ChoiceModel choiceModel = new ChoiceModel();
        if (simulationModel != null) {
            simulationModel.listeners.remove(ChoiceListener.class, this);
        }
        simulationModel = choiceModel;
        simulationModel.addListener(this);

        ConcreteTraceListModel listModel = new ConcreteTraceListModel();
        if (traceModel != null) {
            traceModel.removeListDataListener(this);
        }
        traceModel = listModel;
        traceModel.addListDataListener(this);

        // These key bindings work while the panel's window has focus: Q and A step back and
        // forward, P plays, R runs randomly, F and L jump to the ends, and ENTER fires the
        // selected choice.
        ActionMap am = getActionMap();

        am.put("step", stepAction);
        am.put("shrinkhorizon", shrinkHorizonAction);
        am.put("expandhorizon", expandHorizonAction);
        am.put("prev", prevAction);
        am.put("next", nextAction);
        am.put("first", firstAction);
        am.put("last", lastAction);
        am.put("play", playAction);
        am.put("random", randomAction);

        InputMap im = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        im.put(KeyStroke.getKeyStroke("Q"), "prev");
        im.put(KeyStroke.getKeyStroke("A"), "next");
        im.put(KeyStroke.getKeyStroke("P"), "play");
        im.put(KeyStroke.getKeyStroke("R"), "random");
        im.put(KeyStroke.getKeyStroke("F"), "first");
        im.put(KeyStroke.getKeyStroke("L"), "last");
        im.put(KeyStroke.getKeyStroke("ENTER"), "step");

        refreshAction.setEnabled(false);

        // The fields named in @ComponentNames are used right after this call, so insert has to
        // come before any code that touches them.
        UiBuilder binding = new UiBuilder(this);
        binding.insert("xml/ConcreteSimulator.xml", this);
        processScrollPane.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
        processScrollPane.getVerticalScrollBar().setUnitIncrement(GRIDMIN);
        processScrollPane.getHorizontalScrollBar().setUnitIncrement(GRIDMIN);

        // This blank entry matches the empty initial selectedStrategy.
        strategyCombo.addItem("");
        mainArea.setBackground(PROCESS_FILL_COL);

        mainArea.setLayout(new SlotLayout());

        // The slider's labels are placed at the values 10 and 100.
        Hashtable labels = new Hashtable();
        labels.put(new Integer(10), new JLabel(resourceBundle.getString("s_slider_fast"), SwingConstants.RIGHT));
        labels.put(new Integer(100), new JLabel(resourceBundle.getString("s_slider_slow"), SwingConstants.LEFT));
        slider.setLabelTable(labels);

        TraceCellRenderer renderer = new TraceCellRenderer(this);
        traceList.setCellRenderer(renderer);
        traceList.setFixedCellHeight(renderer.getPreferredSize().height);
        traceList.setModel(traceModel);
        traceList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        traceList.setFont(traceList.getFont().deriveFont(Font.PLAIN));

        choiceList = new ChoicePanel(simulationModel);
        choiceList.addMouseListener(new StepOnDoubleClickListener(this));
        choicePane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        choicePane.setViewportView(choiceList);
        choicePane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        choicePane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        ganttPane.ganttPanel = new GanttChartPanel(ganttModel, ganttPane);
        ganttPane.labelPanel = new GanttLabelPanel(ganttModel, ganttPane);
        ganttPane.labelPanel.setScale(ganttPane.ganttPanel.scale.doubleValue());
        ganttPane.setEnabled(true);
        ganttPane.setVisible(true);
        ganttPane.setAutoscrolls(true);
        ganttPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        ganttPane.getViewport().setAutoscrolls(true);
        ganttPane.getVerticalScrollBar().setUnitIncrement(20);
        ganttPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new GanttCorner());

        horizonPane.setModel(horizonModel);
        horizonPane.setEnabled(true);
        horizonPane.setVisible(true);
        horizonPane.setSize(100, 100);
        Dimension horizonSize = new Dimension(100, 200);
        horizonPane.setMinimumSize(horizonSize);
        horizonPane.setPreferredSize(horizonSize);
        horizonPane.setLayout(new GridLayout(0, 1));
        horizonPane.setVisible(false);

        mscPanel = new ScenarioPanel(documentHolder, traceModel, traceList.getSelectionModel());
        mainSplit.add(mscPanel);
        mscPanel.setComponentPopupMenu((JPopupMenu)binding.render("xml/MSCPopupMenu.xml"));
        delayModel = new DelaySpinnerModel(this);
        delaySpinner.setModel(delayModel);
        delaySpinner.setVisible(false);

        // Every control starts disabled until a refresh pass with traceChanged set enables them.
        choiceList.setEnabled(false);

        resetDelayAction.setEnabled(false);
        playAction.setEnabled(false);
        stepAction.setEnabled(false);
        shrinkHorizonAction.setEnabled(false);
        expandHorizonAction.setEnabled(false);
        randomAction.setEnabled(false);
        nextAction.setEnabled(false);
        prevAction.setEnabled(false);
        firstAction.setEnabled(false);
        lastAction.setEnabled(false);

        delaySpinner.setEnabled(false);

        populateRandomButton();
        // Any change of the document resets the panel.
        documentHolder.addListener(event -> reset());

        traceList.addListSelectionListener(this);
        // Slider changes are sent to activeTaskHolder.
        this.slider.addChangeListener((activeTaskHolder));
        variableTree.setFont(variableTree.getFont().deriveFont(Font.PLAIN));
    }


}
