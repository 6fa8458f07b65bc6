/*
 * A tab for stepping through a symbolic simulation: trace rows, the choices open from the selected
 * state, one view per process, a variable tree and an optional scenario chart. Selection changes
 * in either list and trace loads only set dirty flags and call scheduleUpdate, which runs one pass
 * on the event thread that makes a random step, advances a replay, finds the state, selects a
 * choice, updates edges, variables and coverage, then refreshes buttons, in that order. Coverage
 * follows the selected row through lastTraceIndex. Replays run on a Swing Timer; while replayTimer
 * is set, trace and step actions stay disabled.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Location;
import com.talvitec.model.lscsystem.LscProcess;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

@ComponentNames({"strategyPanel", "strategyCombo", "choiceList", "traceList", "replayButton", "randomButton", "slider",
    "variableTree", "mainSplit", "scrollPane", "mainArea", "bottomSplit", "scenario"})
public final class SymbolicSimulatorPanel extends TabPanel {
    // Rows of the current trace; the trace list and the chart panel both use this one model.
    final TraceListModel traceModel;
    JList                choiceList;
    private JToggleButton randomButton;
    private JToggleButton replayButton;
    private ScenarioView scenarioView;
    private JPanel  scenario;
    private JSplitPane   bottomSplit;
    private JSplitPane   mainSplit;
    private JScrollPane scrollPane;
    // Non-null exactly while a replay or random replay runs; the replay actions test it to choose
    // between start and stop, and the button pass keeps prev and next off while it is set.
    Timer                replayTimer;
    boolean              showVariableValues = false;
    // One flag per system variable, sized and set all true in rebuildViews, then handed to the
    // selection dialog and the variable tree.
    private boolean[]          visibleVariables;
    // Number of process views; zero after reset until the next rebuild, which also keeps the edge
    // pass from reading process locations.
    int                  processCount;
    private DocumentHolder    lscModel;
    // State of the selected row as last seen by the state pass; when it changes, the choice list
    // is emptied.
    SymbolicState             lastState;
    // Source state the process views and the variable tree show; the edge pass moves the views
    // only when this object changes.
    SymbolicState             currentSource;
    ChoiceListModel      choices;
    private final Highlighter highlighter;
    // When null, random picks draw from every choice that has a target; otherwise the filter
    // returns the candidate indices.
    ChoiceFilter              choiceFilter = null;
    // Coverage tracker: listens to traceModel and holds one observer per process view, set in
    // rebuildViews.
    final SimulationTracker    markings = new SimulationTracker();
    // Even row up to which markings has counted transitions, inclusive; -1 for an empty trace. The
    // edge pass counts or undoes the rows between it and the new selection.
    int                  lastTraceIndex = -1;
    JPanel               strategyPanel;
    JComboBox            strategyCombo;
    public AbstractAction        toggleVariablesAction;
    private AbstractAction               selectPrevAction;
    private AbstractAction               selectNextAction;
    public AbstractAction         stepAction;
    private AbstractAction               toggleAction;
    public AbstractAction             prevAction;
    public AbstractAction             nextAction;
    public AbstractAction            firstAction;
    private AbstractAction               lastAction;
    public AbstractAction           replayAction;
    public AbstractAction           randomAction;
    public AbstractAction         loadTraceAction;
    public AbstractAction        markVisitedAction;
    public AbstractAction     showCoverageAction;
    // Lists the clock differences of the zone as well as the bounds of each clock, or not.
    public final AbstractAction viewFullDBMAction = new AbstractAction() {
        @Override
        public void actionPerformed(final java.awt.event.ActionEvent e) {
            SymbolicSimulatorPanel.this.variableTree.fullDBM = !SymbolicSimulatorPanel.this.variableTree.fullDBM;
            // Redraws the tree for the current source so the switch shows at once.
            SymbolicSimulatorPanel.this.variableTree.setShowValues(SymbolicSimulatorPanel.this.currentSource, SymbolicSimulatorPanel.this.showVariableValues);
        }
    };
    public final AbstractAction  strategyChosenAction;
    // Strategy in effect; updateStrategy restarts the simulation only when the combo's selection
    // differs from it.
    String                    selectedStrategy;
    // Zoom and hidden state saved when the tab gives up its actions, restored by a later rebuild
    // that is not the first view.
    private double[]           savedZoom;
    private boolean[]          savedHidden;
    // Dirty flags read by the next scheduleUpdate pass; each is cleared by the stage that handles
    // it.
    private boolean            needsStateUpdate;
    private boolean            needsChoiceSelect;
    private boolean            needsEdgeUpdate;
    private boolean            needsButtonUpdate;
    // Asks the next pass for one random step; the pass acts on it, and clears it, only while
    // trackingChoices is true.
    boolean                   autoChoose;
    // Asks the next pass to advance the selection by one replay step.
    boolean                    needsScroll;
    // True from queuing a pass until that pass ends; scheduleUpdate calls in between return early,
    // and their flags are handled by the queued pass if set before the stage that reads them.
    private boolean            updatePending;
    // False after the state pass hands a new state to the update thread; while false, the random
    // step and the choice selection wait.
    boolean                    trackingChoices;
    // Woken by the state pass whenever the selected row yields a new non-null state.
    private final TransitionUpdateThread updateThread;

    public SymbolicSimulatorPanel(final SystemInspector inspector, final DocumentHolder documentHolder) {
        super(inspector, documentHolder);
        this.toggleVariablesAction = new ToggleVariablesAction(this);
        this.selectPrevAction = new PreviousChoiceAction(this);
        this.selectNextAction = new NextChoiceAction(this);
        this.stepAction = new TakeTransitionAction(this);
        this.toggleAction =  new ToggleChoiceAction(this);
        this.prevAction = new PreviousAction(this);
        this.nextAction = new NextAction(this);
        this.firstAction = new FirstAction(this);
        this.lastAction = new LastAction(this);
        this.replayAction = new ReplayAction(this);
        this.randomAction = new RandomReplayAction(this);
        this.loadTraceAction = new LoadTraceAction(this);
        this.markVisitedAction = new MarkVisitedAction(this);
        this.showCoverageAction = new CoverageReportAction(this);
        this.strategyChosenAction = new StrategyChosenAction(this);
        // Matches the first combo entry added below, so the combo's starting selection equals the
        // strategy in effect.
        this.selectedStrategy = "(no strategy)";
        this.savedZoom = null;
        this.savedHidden = null;
        this.autoChoose = false;
        this.needsScroll = false;
        this.updatePending = false;
        this.trackingChoices = true;
        this.choices = new ChoiceListModel(new ArrayList());
        this.highlighter = new Highlighter(this);
        this.traceModel = new TraceListModel();
        this.traceModel.consumer = this.choiceFilter;
        // Markings listens from the start; MarkVisitedAction sets the same listener again when
        // marking is switched on.
        this.traceModel.setTraceListener(this.markings);
        this.updateThread = new TransitionUpdateThread(this);
        // Named entries let the key bindings below refer to the actions by string.
        final ActionMap actionMap = this.getActionMap();
        actionMap.put("selectPrev", this.selectPrevAction);
        actionMap.put("selectNext", this.selectNextAction);
        actionMap.put("step", this.stepAction);
        actionMap.put("toggle", this.toggleAction);
        actionMap.put("prev", this.prevAction);
        actionMap.put("next", this.nextAction);
        actionMap.put("first", this.firstAction);
        actionMap.put("last", this.lastAction);
        actionMap.put("replay", this.replayAction);
        actionMap.put("random", this.randomAction);
        final InputMap inputMap;
        (inputMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)).put(KeyStroke.getKeyStroke("Z"), "selectPrev");
        inputMap.put(KeyStroke.getKeyStroke("X"), "selectNext");
        inputMap.put(KeyStroke.getKeyStroke("Q"), "prev");
        inputMap.put(KeyStroke.getKeyStroke("A"), "next");
        inputMap.put(KeyStroke.getKeyStroke("P"), "replay");
        inputMap.put(KeyStroke.getKeyStroke("R"), "random");
        inputMap.put(KeyStroke.getKeyStroke("F"), "first");
        inputMap.put(KeyStroke.getKeyStroke("L"), "last");
        inputMap.put(KeyStroke.getKeyStroke("ENTER"), "step");
        inputMap.put(KeyStroke.getKeyStroke("SPACE"), "toggle");
        final UiBuilder guiBuilder;
        (guiBuilder = new UiBuilder(this)).insert("xml/SymbolicSimulator.xml", this);
        this.scrollPane.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
        // One scroll step moves one grid unit in either direction.
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(SymbolicSimulatorPanel.GRIDMIN);
        this.scrollPane.getHorizontalScrollBar().setUnitIncrement(SymbolicSimulatorPanel.GRIDMIN);
        this.mainArea.setBackground(SymbolicSimulatorPanel.PROCESS_FILL_COL);
        this.mainArea.setLayout(new SlotLayout());
        final Dictionary<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        // Labels only the two ends of the slider.
        labelTable.put(new Integer(60), new JLabel(ActionFactory.getString("s_slider_fast"), SwingConstants.RIGHT));
        labelTable.put(new Integer(120), new JLabel(ActionFactory.getString("s_slider_slow"), SwingConstants.LEFT));
        this.slider.setLabelTable(labelTable);
        final TraceCellRenderer traceCellRenderer;
        this.traceList.setCellRenderer(traceCellRenderer = new TraceCellRenderer(this));
        // A fixed height taken from the renderer spares the list from measuring each row of a long
        // trace.
        this.traceList.setFixedCellHeight(traceCellRenderer.getPreferredSize().height);
        this.traceList.setModel(this.traceModel);
        // The lead index is what the trace logic reads.
        this.traceList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        this.traceList.setFont(this.traceList.getFont().deriveFont(Font.PLAIN));
        this.choiceList.setCellRenderer(new TransitionCellRenderer(this));
        this.choiceList.setFont(this.choiceList.getFont().deriveFont(Font.PLAIN));
        this.scenario.setBackground(SymbolicSimulatorPanel.PROCESS_FILL_COL);
        this.scenario.setLayout(new SlotLayout());
        // The chart panel is handed traceList's selection model, so both work from one selection.
        this.mscPanel = new ScenarioPanel(this.documentHolder, this.traceModel, this.traceList.getSelectionModel());
        this.bottomSplit.setRightComponent(this.mscPanel);
        this.mscPanel.setComponentPopupMenu((JPopupMenu)guiBuilder.render("xml/MSCPopupMenu.xml"));
        this.traceFileDialog = new FileDialogHelper(this.inspector);
        this.traceFileDialog.addFilter("xtr", "TALVITEC Trace File");
        // A new choice leaves the state alone; only edges, target values and the step button need
        // refreshing.
        this.choiceList.addListSelectionListener(e -> {
            this.needsEdgeUpdate = true;
            this.needsButtonUpdate = true;
            this.scheduleUpdate();
    });
        this.choiceList.addMouseListener(new StepOnDoubleClickListener(this));
        // A new trace row can mean a new state, so every stage of the next pass runs.
        this.traceList.addListSelectionListener(e -> {
            this.needsChoiceSelect = true;
            this.needsStateUpdate = true;
            this.needsButtonUpdate = true;
            this.needsEdgeUpdate = true;
            this.scheduleUpdate();
    });
        // Moving the slider retimes a running replay at once.
        this.slider.addChangeListener(e -> {
            if (this.replayTimer != null) {
                this.replayTimer.setDelay(this.getReplayDelay());
            }
    });
        this.strategyCombo.addItem("(no strategy)");
        this.strategyPanel.setVisible(Main.EXTRA_FEATURES);
        this.rebuildViews();
        this.loadInitialState();
        // A new system starts the simulation again.
        documentHolder.addListener(e -> this.reset());
    }

    @Override
    public final TraceModelBase getTraceModel() {
        return this.traceModel;
    }

    @Override
    public final String getTabName() {
        return ActionFactory.getString("s_tabname");
    }

    @Override
    public final String getTabTooltip() {
        return ActionFactory.getString("s_tabtooltip");
    }

    @Override
    public final Icon getTabIcon() {
        return null;
    }

    @Override
    public final int getTabPriority() {
        return 200;
    }

    // Also arranges the splits: without a scenario the chart panel sits directly in mainSplit;
    // with one, bottomSplit goes back into mainSplit holding the chart on its right.
    private LscProcess getLscProcess() {
        if (this.lscModel == null) {
            this.mainSplit.remove(this.bottomSplit);
            this.mainSplit.setRightComponent(this.mscPanel);
            return null;
        }
        // Moved only when bottomSplit is not already in mainSplit, so repeated calls do not
        // shuffle components.
        if (this.bottomSplit.getParent() != this.mainSplit) {
            this.mainSplit.remove(this.mscPanel);
            this.bottomSplit.setRightComponent(this.mscPanel);
            this.mainSplit.setRightComponent(this.bottomSplit);
        }
        return (LscProcess)this.lscModel.value;
    }

    public final void updateStrategy() {
        String chosen;
        // No selection counts as the no-strategy entry.
        if ((chosen = (String)this.strategyCombo.getSelectedItem()) == null) {
            chosen = "(no strategy)";
        }
        // Ignored while a pass is queued and when the selection is unchanged, so picking the same
        // entry again does not restart.
        if (!this.updatePending && !this.selectedStrategy.equals(chosen)) {
            this.selectedStrategy = chosen;
            this.reset();
        }
    }

    public final void refreshStrategies() {
        this.inspector.engine.submit(new SymbolicStrategyListTask(this));
    }

    public final void loadTrace(final List<?> elements, final int selectedIndex) {
        // A pending rebuild is done first so the views exist before rows are selected.
        if (this.needsRebuild && this.documentHolder != null) {
            this.rebuildViews();
        }
        this.traceModel.setTransitions(elements, selectedIndex);
        // Row 0 is counted here and lastTraceIndex set to it, so the edge pass counts rows 2, 4
        // and so on up to the selected row.
        this.lastTraceIndex = 0;
        this.markings.notifyEdgesTaken(this.traceModel.getTransition(0));
        // Selecting the last row sends the view to the end of the loaded trace.
        this.selectTraceIndex(this.traceModel.getSize() - 1);
        this.markAllDirty();
    }

    @Override
    public final void refreshVariables() {
        // Without a system there are no variables to choose.
        if (this.documentHolder.value == null) {
            return;
        }
        final String[] names = new String[((TalvitecSystem)this.documentHolder.value).getNoOfVariables()];
        for (int i = 0; i < names.length; ++i) {
            names[i] = ((TalvitecSystem)this.documentHolder.value).getVariableName(i);
        }
        // Only when the dialog returns true are the tree's variables and state rebuilt with
        // visibleVariables.
        if (VariableSelectionDialog.select((Frame)this.getTopLevelAncestor(), ActionFactory.getString("s_visibleVariables"), names, this.visibleVariables)) {
            this.variableTree.setVariables((TalvitecSystem)this.documentHolder.value, this.visibleVariables);
            this.variableTree.setState(this.currentSource, null, this.showVariableValues, this.visibleVariables);
        }
    }

    @Override
    public final void reset() {
        super.reset();
        // Clears the trace model's state; with processCount zero and scenarioView dropped, nothing
        // refers to the old system's views.
        this.traceModel.setState(null);
        this.processCount = 0;
        this.scenarioView = null;
        // Actions are refreshed only while the tab is shown; refreshFromSystem runs again when it is.
        if (this.isVisible()) {
            this.refreshFromSystem();
        }
    }

    private void rebuildViews() {
        final TalvitecSystem talvitecSystem = (TalvitecSystem)this.documentHolder.value;
        // Cleared even when no system is loaded, so a later refreshFromSystem will not rebuild until
        // something sets it again.
        this.needsRebuild = false;
        if (talvitecSystem == null) {
            return;
        }
        // The view count follows the system's process count, and processCount bounds the edge
        // pass's location loop.
        this.processCount = talvitecSystem.getNoOfProcesses();
        this.processViews = new ProcessView[this.processCount];
        this.markings.setObserverCount(this.processCount);
        for (int i = 0; i < this.processCount; ++i) {
            final com.talvitec.model.system.Process process = talvitecSystem.getProcess(i);
            this.processViews[i] = new ProcessView(this, process.getName(), process.getTranslator());
            this.mainArea.add(this.processViews[i]);
            this.processViews[i].setTemplate(process.getTemplate());
            // Each process view's coverage becomes the tracker's observer at the same index.
            this.markings.setObserver(i, this.processViews[i].coverage);
        }
        int n = talvitecSystem.getNoOfVariables();
        // The array is reused only when the variable count is unchanged; either way every variable
        // starts visible.
        if (this.visibleVariables == null || n != this.visibleVariables.length) {
            this.visibleVariables = new boolean[n];
        }
        while (n-- > 0) {
            this.visibleVariables[n] = true;
        }
        this.variableTree.setVariables(talvitecSystem, this.visibleVariables);
        // The scenario process of the built document's first LSC template, if it has one.
        final LscProcess found = this.inspector.engine.getLscProcess(talvitecSystem.getDocument(), null);
        // A holder is made only when a scenario process exists, so a null lscModel means no chart,
        // which getLscProcess uses to lay out the splits.
        this.lscModel = found == null ? null : new DocumentHolder();
        if (found != null)
            this.lscModel.setValue(found);
        // Old scenario view removed first so only the current one is shown.
        this.scenario.removeAll();
        LscProcess lscProcess;
        if ((lscProcess = this.getLscProcess()) != null) {
            this.scenarioView = new ScenarioView(this, lscProcess.getName(), lscProcess.getTranslator());
            this.scenario.add(this.scenarioView);
            this.scenarioView.setTemplate(lscProcess.getTemplate());
            // The divider may narrow the scenario, so a chart pushed out of a small window can be dragged back.
            this.scenario.setMinimumSize(new Dimension());
            // The divider sits 10 pixels past the chart's preferred width, e.g. a width of 300
            // puts it at 310.
            this.bottomSplit.setDividerLocation(this.scenarioView.getPreferredSize().width + 10);
        }
        // A first view starts at 75% zoom scrolled to the origin; later rebuilds restore what
        // suspendActions saved.
        if (this.isFirstView()) {
            this.setZoom(0.75);
            this.savedZoom = this.saveZoom();
            this.mainArea.scrollRectToVisible(new Rectangle());
        }
        else {
            if (this.savedZoom != null) {
                this.setZoom(this.savedZoom);
            }
            if (this.savedHidden != null) {
                this.setHidden(this.savedHidden);
            }
            this.mainArea.revalidate();
        }
        this.repaint();
    }

    private void loadInitialState() {
        final TalvitecSystem talvitecSystem;
        if ((talvitecSystem = (TalvitecSystem)this.documentHolder.value) == null) {
            return;
        }
        // The initial state is computed by a task submitted to the inspector's engine; without a
        // system nothing is submitted.
        this.inspector.engine.submit(new SymbolicInitialStateTask(this, talvitecSystem));
    }

    final SymbolicTransition getSelectedTransition() {
        final int selectedIndex;
        // Null when nothing is selected or the index lies past the current choices.
        if ((selectedIndex = this.choiceList.getSelectedIndex()) >= 0 && selectedIndex < this.choices.getSize()) {
            return this.choices.getChoice(selectedIndex);
        }
        return null;
    }

    final void setChoices(final ArrayList<SymbolicTransition> list) {
        this.choices = new ChoiceListModel(list);
        // Selection is cleared so the choice pass chooses again from the new model.
        this.choiceList.clearSelection();
        this.choiceList.setModel(this.choices);
    }

    final boolean addTransition(final SymbolicTransition transition) {
        int n;
        // Only an occupied selected row needs confirmation; a free slot or no selection goes
        // straight to insertion, and a declined overwrite returns false.
        if ((n = this.getSelectedTraceIndex()) >= 0 && !this.traceModel.isFreeSlot(n) && !Main.choiceDialog.confirm(ActionFactory.getString("s_overwriteWarning"))) {
            return false;
        }
        // On a transition row, insertion happens from the row before it, which holds the source state.
        if (TraceListModel.isTransition(n)) {
            --n;
        }
        this.traceModel.insertTransition(n, transition);
        // The view moves to the new end of the trace.
        this.selectTraceIndex(this.traceModel.getSize() - 1);
        return true;
    }

    private int getReplayDelay() {
        // Doubles the delay every 10 slider steps: 60 gives 2^6 = 64 ms, 75 gives about 181 ms,
        // 120 gives 2^12 = 4096 ms.
        return (int)Math.pow(2.0, this.slider.getValue() / 10.0);
    }

    private int pickRandomChoice() {
        ArrayList<Integer> list;
        // Without a filter, only choices whose target is non-null can be picked.
        if (this.choiceFilter == null) {
            list = new ArrayList<Integer>();
            for (int i = 0; i < this.choices.getSize(); ++i) {
                if (this.choices.getChoice(i).getTarget() != null) {
                    list.add(i);
                }
            }
        }
        else {
            list = this.choiceFilter.filter(this.choices.items);
        }
        if (list.isEmpty()) {
            return -1;
        }
        // Math.random stays below 1, so the position stays under the size; e.g. 3 candidates give
        // 0, 1 or 2 with equal chance, and -1 means none.
        return list.get((int)(list.size() * Math.random()));
    }

    @Override
    public final String loadTraceFile() {
        return super.loadTraceFile();
    }

    // A trace read from a file is shown like a trace handed over: marked from its start, at its
    // last row.
    @Override
    public final String loadTraceFile(final java.io.File file) {
        final String path = super.loadTraceFile(file);
        // A null path means nothing was loaded, so markings and flags are left alone.
        if (path != null) {
            this.lastTraceIndex = 0;
            this.markings.notifyEdgesTaken(this.traceModel.getTransition(0));
            this.markAllDirty();
        }
        return path;
    }

    @Override
    public final String saveTraceFile() {
        return super.saveTraceFile();
    }

    @Override
    public final void refreshFromSystem() {
        final TalvitecSystem talvitecSystem;
        // Each system-dependent action follows whether a system is loaded; saving also needs a
        // non-empty trace, and the coverage report needs marking switched on.
        this.loadTraceAction.setEnabled((talvitecSystem = (TalvitecSystem)this.documentHolder.value) != null);
        this.saveTraceAction.setEnabled(talvitecSystem != null && this.traceModel.getSize() > 0);
        this.inspector.viewVariablesAction.setEnabled(talvitecSystem != null);
        this.toggleVariablesAction.setEnabled(talvitecSystem != null);
        this.inspector.viewProcessesAction.setEnabled(talvitecSystem != null);
        this.inspector.viewFullDBMAction.setEnabled(talvitecSystem != null);
        this.markVisitedAction.setEnabled(talvitecSystem != null);
        this.inspector.markVisited.setEnabled(talvitecSystem != null);
        this.showCoverageAction.setEnabled(talvitecSystem != null && this.inspector.markVisited.isSelected());
        // Rebuild, initial state and strategies are redone only when a rebuild was flagged and a
        // system exists.
        if (this.needsRebuild && talvitecSystem != null) {
            this.rebuildViews();
            this.loadInitialState();
            this.refreshStrategies();
        }
    }

    @Override
    public final void suspendActions() {
        // Zoom and hidden state are kept so rebuildViews can restore them later.
        this.savedZoom = this.saveZoom();
        this.savedHidden = this.saveHidden();
        this.inspector.viewProcessesAction.setEnabled(false);
        this.inspector.viewVariablesAction.setEnabled(false);
        this.inspector.viewFullDBMAction.setEnabled(false);
        this.markVisitedAction.setEnabled(false);
        this.inspector.markVisited.setEnabled(false);
        this.showCoverageAction.setEnabled(false);
    }

    final void markAllDirty() {
        // Sets all four flags, so every stage of the next pass runs.
        this.needsStateUpdate = (this.needsChoiceSelect = true);
        this.needsEdgeUpdate = (this.needsButtonUpdate = true);
        // Saving follows whether the trace has rows.
        this.saveTraceAction.setEnabled(this.traceModel.getSize() > 0);
        this.scheduleUpdate();
    }

    // Pending refreshes are collected in flags and handled together in one pass on the event thread.
    final void scheduleUpdate() {
        // A pass is already queued; it will read the flags this caller set.
        if (this.updatePending) {
            return;
        }
        this.updatePending = true;
        EventQueue.invokeLater(() -> {
            final SymbolicSimulatorPanel simulatorPanel;
            // A random step waits until choices for the current state are tracked; the picked
            // transition goes in through addTransition, and no candidate or a declined overwrite
            // ends the replay.
            if ((simulatorPanel = this).autoChoose && simulatorPanel.trackingChoices) {
                int choiceIndex;
                if ((choiceIndex = simulatorPanel.pickRandomChoice()) == -1 || !simulatorPanel.addTransition(simulatorPanel.choices.getChoice(choiceIndex))) {
                    simulatorPanel.stopReplay();
                }
                // Cleared only after a step was tried; while choices are not tracked the request
                // stays for a later pass.
                simulatorPanel.autoChoose = false;
            }
            // Replay advance: normally skips two rows to the next row of the same kind, but moves
            // one row from a state row or from the next-to-last row. Reaching a free slot ends
            // the replay.
            if (simulatorPanel.needsScroll) {
                // E.g. with 9 rows, a non-state row 4 moves to 6, while row 7, which is size − 2,
                // moves to 8.
                if (!simulatorPanel.traceModel.isFreeSlot(simulatorPanel.getSelectedTraceIndex())) {
                    if (!TraceListModel.isState(simulatorPanel.getSelectedTraceIndex()) && simulatorPanel.getSelectedTraceIndex() != simulatorPanel.traceModel.getSize() - 2) {
                        simulatorPanel.selectTraceIndex(simulatorPanel.getSelectedTraceIndex() + 2);
                    }
                    else {
                        simulatorPanel.selectTraceIndex(simulatorPanel.getSelectedTraceIndex() + 1);
                    }
                }
                if (simulatorPanel.traceModel.isFreeSlot(simulatorPanel.getSelectedTraceIndex())) {
                    simulatorPanel.stopReplay();
                }
                simulatorPanel.needsScroll = false;
            }
            if (simulatorPanel.needsStateUpdate) {
                SymbolicState state = null;
                int n;
                // A missing or out-of-range selection gives a null state.
                if ((n = simulatorPanel.getSelectedTraceIndex()) >= 0 && n < simulatorPanel.traceModel.getSize()) {
                    // A transition row shows the state of the row just before it.
                    state = (SymbolicState)simulatorPanel.traceModel.getElementAt(TraceListModel.isTransition(n) ? (n - 1) : n);
                }
                // Compared by identity: the same state object means the choices need no refresh.
                if (simulatorPanel.lastState != state) {
                    simulatorPanel.lastState = state;
                    simulatorPanel.setChoices(new ArrayList<SymbolicTransition>());
                    if (state != null) {
                        // The highlighter is cleared and the update thread woken; until tracking
                        // resumes, the random step and choice selection are held back.
                        simulatorPanel.trackingChoices = false;
                        simulatorPanel.highlighter.clear();
                        simulatorPanel.updateThread.wakeUp();
                    }
                    else {
                        simulatorPanel.trackingChoices = true;
                    }
                }
                simulatorPanel.needsStateUpdate = false;
                // Choice selection always follows a state pass, since the choices may have
                // changed.
                simulatorPanel.needsChoiceSelect = true;
            }
            if (simulatorPanel.needsChoiceSelect && simulatorPanel.trackingChoices) {
                int traceIndex;
                if ((traceIndex = simulatorPanel.getSelectedTraceIndex()) >= 0 && traceIndex < simulatorPanel.traceModel.getSize()) {
                    int choiceIndex;
                    // On a free slot a random choice is preselected. Otherwise the choice used by
                    // the trace is selected: the transition on this row, or on the next row from a
                    // state row.
                    if (simulatorPanel.traceModel.isFreeSlot(traceIndex)) {
                        choiceIndex = simulatorPanel.pickRandomChoice();
                    }
                    else if (TraceListModel.isTransition(traceIndex)) {
                        choiceIndex = simulatorPanel.choices.indexOf(simulatorPanel.traceModel.getTransition(traceIndex));
                    }
                    else {
                        choiceIndex = simulatorPanel.choices.indexOf(simulatorPanel.traceModel.getTransition(traceIndex + 1));
                    }
                    // Any index outside the choices, such as -1, clears the selection instead.
                    if (choiceIndex >= 0 && choiceIndex < simulatorPanel.choices.getSize()) {
                        simulatorPanel.choiceList.setSelectedIndex(choiceIndex);
                        simulatorPanel.choiceList.ensureIndexIsVisible(choiceIndex);
                        simulatorPanel.choiceList.revalidate();
                    }
                    else {
                        simulatorPanel.choiceList.clearSelection();
                    }
                }
                simulatorPanel.needsChoiceSelect = false;
                // A new choice selection changes highlighted edges and the step button, so those
                // stages run too.
                simulatorPanel.needsEdgeUpdate = true;
                simulatorPanel.needsButtonUpdate = true;
            }
            if (simulatorPanel.needsEdgeUpdate) {
                int selectedIndex;
                SymbolicTransition choice;
                SymbolicState source;
                SymbolicState target;
                // The choice is taken from the list only if its index lies inside the current
                // choices.
                if ((choice = (((selectedIndex = simulatorPanel.choiceList.getSelectedIndex()) >= 0 && selectedIndex < simulatorPanel.choices.getSize()) ? simulatorPanel.choices.getChoice(selectedIndex) : null)) != null) {
                    source = choice.getSource();
                    target = choice.getTarget();
                }
                else {
                    source = simulatorPanel.lastState;
                    final int traceIndex;
                    // With no choice selected, the target comes from the selected row's
                    // transition; row 0, no selection and an empty trace give none.
                    if ((traceIndex = simulatorPanel.getSelectedTraceIndex()) > 0 && simulatorPanel.traceModel.getSize() != 0) {
                        target = simulatorPanel.traceModel.getTransition(traceIndex).getTarget();
                    }
                    else {
                        target = null;
                    }
                }
                // Views move only when the source object changes; locations are indexed by
                // process, one per view up to processCount.
                if (simulatorPanel.currentSource != source) {
                    simulatorPanel.currentSource = source;
                    if (simulatorPanel.currentSource != null) {
                        final SystemLocation[] locations = source.getLocations();
                        for (int i = 0; i < simulatorPanel.processCount; ++i) {
                            simulatorPanel.processViews[i].setLocation(locations[i].getLocation());
                        }
                    }
                    else {
                        for (final ProcessView processView : simulatorPanel.processViews) {
                            processView.setLocation((Location)null);
                        }
                    }
                }
                // The tree is rebuilt on every pass, as the selected choice's target can change
                // while the source stays.
                if (simulatorPanel.currentSource != null) {
                    simulatorPanel.variableTree.setState(simulatorPanel.currentSource, target, simulatorPanel.showVariableValues, simulatorPanel.visibleVariables);
                }
                else if (simulatorPanel.documentHolder.value == null) {
                    simulatorPanel.variableTree.clear();
                }
                else {
                    simulatorPanel.variableTree.setVariables((TalvitecSystem)simulatorPanel.documentHolder.value, simulatorPanel.visibleVariables);
                }
                // Edges are cleared on all views, then each edge of the selected choice is set on
                // the view at its process's index.
                for (final ProcessView processView : simulatorPanel.processViews) {
                    processView.setEdge(null);
                }
                if (choice != null) {
                    for (final SystemEdgeSelect systemEdgeSelect : choice.getEdges()) {
                        simulatorPanel.processViews[systemEdgeSelect.getProcess().getIndex()].setEdge(systemEdgeSelect.getEdge());
                    }
                }
                if (simulatorPanel.traceModel.getSize() > 0) {
                    int leadTransitionRow;
                    // E.g. lastTraceIndex 2 and lead 7 give row 6, so rows 4 and 6 are counted as
                    // taken; going back to lead 3 gives row 2 and undoes rows 4 and 6.
                    if ((leadTransitionRow = (simulatorPanel.traceList.getLeadSelectionIndex() | 0x1) - 1) > simulatorPanel.lastTraceIndex) {
                        for (int i = simulatorPanel.lastTraceIndex + 2; i <= leadTransitionRow; i += 2) {
                            // The size check skips rows the trace does not have.
                            if (i < simulatorPanel.traceModel.getSize()) {
                                simulatorPanel.markings.notifyEdgesTaken(simulatorPanel.traceModel.getTransition(i));
                            }
                        }
                    }
                    else if (leadTransitionRow < simulatorPanel.lastTraceIndex) {
                        for (int j = leadTransitionRow + 2; j <= simulatorPanel.lastTraceIndex; j += 2) {
                            if (j < simulatorPanel.traceModel.getSize()) {
                                simulatorPanel.markings.notifyEdgesUndone(simulatorPanel.traceModel.getTransition(j));
                            }
                        }
                    }
                    // The new even row becomes the starting point for the next comparison.
                    simulatorPanel.lastTraceIndex = leadTransitionRow;
                }
                else {
                    simulatorPanel.lastTraceIndex = -1;
                }
                simulatorPanel.needsEdgeUpdate = false;
            }
            if (simulatorPanel.needsButtonUpdate) {
                final int traceIndex = simulatorPanel.getSelectedTraceIndex();
                final int selectedIndex = simulatorPanel.choiceList.getSelectedIndex();
                // Prev and next stay off during a replay even when the row would allow them.
                simulatorPanel.prevAction.setEnabled(traceIndex > 0 && simulatorPanel.replayTimer == null);
                simulatorPanel.nextAction.setEnabled(traceIndex < simulatorPanel.traceModel.getSize() - 1 && simulatorPanel.replayTimer == null);
                // Step needs a choice selected inside the current choices.
                simulatorPanel.stepAction.setEnabled(selectedIndex >= 0 && selectedIndex < simulatorPanel.choices.getSize());
                simulatorPanel.needsButtonUpdate = false;
            }
            // Cleared last, so scheduleUpdate calls made by any stage above do not queue a second
            // pass.
            simulatorPanel.updatePending = false;
        });
    }

    // Only the replay action stays enabled, so the same control can stop it. Trace and step
    // actions and the test-case panel are locked until stopReplay.
    final void startReplay() {
        if (this.replayTimer == null) {
            this.replayAction.setEnabled(true);
            this.randomAction.setEnabled(false);
            this.loadTraceAction.setEnabled(false);
            this.saveTraceAction.setEnabled(false);
            this.prevAction.setEnabled(false);
            this.nextAction.setEnabled(false);
            this.stepAction.setEnabled(false);
            this.inspector.testCasesPanel.setEnabled(false);
            // The tick interval comes from the slider; the slider listener changes it while the
            // timer runs.
            this.replayTimer = new Timer(this.getReplayDelay(), new ReplayTickListener(this));
            this.replayTimer.start();
            this.replayButton.setSelected(true);
        }
    }

    // Like startReplay, but only the random action stays enabled and ticks go to
    // RandomReplayTickListener.
    final void startRandomReplay() {
        if (this.replayTimer == null) {
            final int replayDelay = this.getReplayDelay();
            this.replayAction.setEnabled(false);
            this.randomAction.setEnabled(true);
            this.loadTraceAction.setEnabled(false);
            this.saveTraceAction.setEnabled(false);
            this.prevAction.setEnabled(false);
            this.nextAction.setEnabled(false);
            this.stepAction.setEnabled(false);
            this.inspector.testCasesPanel.setEnabled(false);
            this.replayTimer = new Timer(replayDelay, new RandomReplayTickListener(this));
            this.replayTimer.start();
            this.randomButton.setSelected(true);
        }
    }

    final void stopReplay() {
        // Does nothing when no replay runs, so it can be called from any stop path.
        if (this.replayTimer != null) {
            this.replayTimer.stop();
            this.replayTimer = null;
            // Actions locked by the start methods are restored from the current selection, system
            // and trace.
            this.stepAction.setEnabled(this.getSelectedTransition() != null);
            this.inspector.testCasesPanel.setEnabled(true);
            this.randomAction.setEnabled(true);
            this.replayAction.setEnabled(true);
            this.loadTraceAction.setEnabled(this.documentHolder.value != null);
            this.saveTraceAction.setEnabled(this.traceModel.getSize() > 0);
            this.replayButton.setSelected(false);
            this.randomButton.setSelected(false);
            // Prev and next depend on replayTimer being null, so the button stage is rerun.
            this.needsButtonUpdate = true;
            this.scheduleUpdate();
        }
    }

    // Goes to the first row of the trace, the initial state.
    final void selectFirst() {
        this.selectTraceIndex(0);
    }
}
