/*
 * Swing tab that drives coverage-oriented test generation through three kinds of run: E<> queries,
 * a depth search and per-edge coverage. Each run builds engine settings from its tab's order and
 * trace combos, hands the work to the shared TestCaseGenerator, and appends the returned outcomes
 * to one trace list under a header string. Selecting a TraceFeedback entry in that list shows its
 * coverage summary, and double-clicking one sends it to the simulator panel. The process, edge and
 * query choosers are rebuilt from the simulator document. Any change to that document clears all
 * results and gives the generator fresh coverage.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the twelve component fields that nothing in this class assigns; they are expected to be
 * filled in by the UiBuilder insert call in the constructor.
 */
@ComponentNames({"queryCombo","queryOrderCombo","queryTraceCombo",
        "depthText","depthOrderCombo","depthTraceCombo",
        "procCombo","edgeCombo","edgeOrderCombo","edgeTraceCombo","traces",
        "covStatistics"})
public class CoveragePanel extends PluginTab
{
    private static final ResourceBundle bundle;
    static {
        // Loaded once for the class and read only for the tab name and tooltip keys.
        bundle = ResourceBundle.getBundle("locale.Yggdrasil");
    }
    
    /** the main window */
    SystemInspector inspector;
    /** current file */
    DocumentHolder document;
    /** editor document */
    private DocumentHolder simulatorDocument;
    
    /* queries tab */
    private JComboBox queryCombo;
    /** query ordering */
    private JComboBox queryOrderCombo;
    /** query tracing */
    private JComboBox queryTraceCombo;
    
    /* depth search tab */
    /** depth search amount */
    private JTextField depthText;
    /** depth search ordering */
    private JComboBox depthOrderCombo;
    /** depth search tracing */
    private JComboBox depthTraceCombo;
    
    /* edge coverage tab */
    /** edge search policy */
    private JComboBox procCombo;
    /** edge search policy */
    private JComboBox edgeCombo;
    /** edge search ordering */
    private JComboBox edgeOrderCombo;
    /** edge search tracing */
    private JComboBox edgeTraceCombo;
    
    /* statistics tab */
    /** collected traces list */
    private JList traces;
    /** current coverage statistics */
    JTextArea covStatistics;
    
    /** result feedback */
    ArrayList shownResults = new ArrayList();
    
    /** concrete trace model for the trace list */
    DefaultListModel traceListModel = new DefaultListModel();
    /** simulator panel running here also */
    SymbolicSimulatorPanel traceSink;
    
    /* shared utility */
    TestCaseGenerator generator;
    
    // The selected index, not the label, is sent as --search-order, so reordering these entries
    // changes what each label sends to the engine.
    private static final String[] searchOrders = new String[] {
        "Breadth",
        "Depth",
        "Random" 
    };
    
    // The selected index is sent as --diagnostic as is for query runs but plus one for depth and
    // edge runs, so "Some" sends 0 in the query tab and 1 in the other two.
    private static final String[] traceModes = new String[] {
        "Some",
        "Shortest",
        "Fastest" 
    };
    
    // Creates the generator, then lets UiBuilder fill the component fields from the layout, and
    // only then styles and fills the combos, which are still null before insert runs.
    public CoveragePanel(final SystemInspector inspector,
            final DocumentHolder document,
            final DocumentHolder simulatorDocument,
            final SymbolicSimulatorPanel traceSink)
    {
        this.inspector = inspector;
        this.document = document;
        this.simulatorDocument = simulatorDocument;
        this.traceSink = traceSink;
        // Must exist before refreshCombos, because adding process names fires the process combo
        // listener, which reads generator.statistics in updateEdgeCombo.
        generator = new TestCaseGenerator(this.inspector,this.simulatorDocument,this);
        
        UiBuilder builder = new UiBuilder(this);
        builder.insert("xml/yggdrasil.xml",this);
        JButton output;
        // Without the feature flag, the OSLC output button is hidden and disabled, provided the
        // layout contains one.
        if( !Main.YGGDRASIL_FEATURES
                && (output = (JButton) builder.find("outputOslcTest")) != null ) {
            output.setVisible(false);
            output.setEnabled(false);
        }
        
        // Plain-style variant of the layout's combo font, reused for every chooser and for the
        // trace list.
        Font font = queryCombo.getFont().deriveFont(Font.PLAIN);
        
        queryCombo.setFont(font);
        // Index 0 of the query, process and edge combos is always an "all" entry: resetCombo keeps
        // it, and the run methods read index 0 as everything and subtract one from any other
        // index.
        queryCombo.addItem("All E<> queries from verifier");
        
        /* action choosers */
        procCombo.setFont(font);
        procCombo.addItem("All processes");
        // Every selection change in the process combo rebuilds the edge list for the newly chosen
        // process.
        procCombo.addItemListener(new ItemListener() {
            @Override public void itemStateChanged(final ItemEvent e) {
                updateEdgeCombo();
            }
        });
        
        edgeCombo.setFont(font);
        edgeCombo.addItem("All non-covered edges");
        
        /* order combos */
        queryOrderCombo.setFont(font);
        queryOrderCombo.setModel(new DefaultComboBoxModel(searchOrders));
        // NOTE default query to breadth-first
        queryOrderCombo.setSelectedIndex(0);
        
        depthOrderCombo.setFont(font);
        depthOrderCombo.setModel(new DefaultComboBoxModel(
                searchOrders));
        // NOTE default random search
        depthOrderCombo.setSelectedIndex(2);
        
        edgeOrderCombo.setFont(font);
        edgeOrderCombo.setModel(new DefaultComboBoxModel(searchOrders));
        // NOTE default edge search to breadth-first
        edgeOrderCombo.setSelectedIndex(0);
        
        /* trace combos */
        queryTraceCombo.setFont(font);
        queryTraceCombo.setModel(new DefaultComboBoxModel(traceModes));
        // Query runs default to index 1, which sends --diagnostic 1.
        queryTraceCombo.setSelectedIndex(1);
        
        depthTraceCombo.setFont(font);
        depthTraceCombo.setModel(new DefaultComboBoxModel(traceModes));
        // Depth runs default to index 0, which the plus-one offset turns into --diagnostic 1, the
        // same value as the query default.
        depthTraceCombo.setSelectedIndex(0);
        
        edgeTraceCombo.setFont(font);
        edgeTraceCombo.setModel(new DefaultComboBoxModel(traceModes));
        edgeTraceCombo.setSelectedIndex(1);
        
        traces.setFont(font);
        traces.setModel(traceListModel);
        traces.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Shows statistics for the selected entry: a trace's own coverage summary, the generator's
        // total for the line runAll appends, and an empty area for headers and plain result texts.
        // A cleared selection (-1) leaves the text as it was.
        traces.addListSelectionListener(new ListSelectionListener() {
            @Override public final void valueChanged(
                    final ListSelectionEvent event)
            {
                final int select;
                if( (select = ((JList) event.getSource())
                        .getSelectedIndex()) != -1 ) {
                    final Object selectedObj = traceListModel.get(select);
                    if( selectedObj instanceof TraceFeedback) {
                        final TraceFeedback f = (TraceFeedback) selectedObj;
                        covStatistics.setText(f.coverage.summary());
                    } else if( selectedObj instanceof String ) {
                        // This prefix must match the exact text that runAll builds for its total
                        // line.
                        if( ((String) selectedObj).startsWith("Total Coverage: ") ) {
                            covStatistics.setText(generator
                                    .statistics.summary());
                        } else {
                            covStatistics.setText("");
                        }
                    } else {
                        covStatistics.setText("");
                    }
                }
            }
        });
        // Handles double clicks, which load the clicked trace into traceSink.
        traces.addMouseListener(new TraceListMouseListener(this));
        
        // Any change to the simulator document runs resetCoverage, which clears the list, the
        // saved results and the coverage and rebuilds the choosers.
        this.simulatorDocument.addListener(e -> resetCoverage());
        
        // Safe before a system exists, because refreshCombos returns early when the document holds
        // no system.
        refreshCombos();
    }
    
    // Trims the query, edge and process combos back to their "all" entry. If the document holds a
    // system with processes, it then adds one process name per process in list order and every
    // non-empty query whose formula starts with E<>. Other methods map process combo index i to
    // system.getProcess(i-1), so the order must follow the process list.
    private void refreshCombos()
    {
        resetCombo(queryCombo);
        resetCombo(edgeCombo);
        resetCombo(procCombo);
        final TalvitecSystem system = (TalvitecSystem) simulatorDocument
            .value;
        // system not yet there, ignore
        if( system == null || system.getProcesses() == null ) {
            return;
        }
        for( com.talvitec.model.system.Process p : (ArrayList<com.talvitec.model.system.Process>)
                (ArrayList) system.getProcesses() ) {
            procCombo.addItem(p.getName());
        }
        for( Query q : (ArrayList<Query>) this.inspector.queriesTab.getNonEmptyQueries() ) {
            if( q.getFormula().startsWith("E<>") ) {
                queryCombo.addItem(q);
            }
        }
        this.repaint();
    }
    
    // Lists the edges of the selected process in getEdges order and puts a marker prefix on edges
    // that statistics already counts as covered. Process combo index k selects process k-1, for
    // example index 2 selects process 1. With "All processes" (index 0) only the "all edges" entry
    // remains. Each run calls this afterwards so the markers show the new coverage.
    private void updateEdgeCombo()
    {
        int proc = procCombo.getSelectedIndex();
        resetCombo(edgeCombo);
        if( proc == 0 ) {
            return;
        } else {
            proc--;
        }
        final com.talvitec.model.system.Process process = 
            ((TalvitecSystem) simulatorDocument.value).
            getProcess(proc);
        if( process != null ) {
            for( SystemEdge edge :
                (ArrayList<SystemEdge>) (ArrayList) process.getEdges() ) {
                if( generator.statistics.isCovered(edge) ) {
                    edgeCombo.addItem(
                            "\uD83D\uDDF8"+" "+edge.getEdge().getName());
                } else {
                    edgeCombo.addItem(edge.getEdge().getName());
                }
            }
        }
        this.repaint();
    }
    
    // Clears the statistics text, the trace list and the saved results, rebuilds the choosers from
    // the current document, and has the generator replace its coverage consumer.
    private void resetCoverage()
    {
        this.covStatistics.setText("");
        this.traceListModel.clear();
        refreshCombos();
        generator.setModel(simulatorDocument);
        shownResults.clear();
    }
    
    // Starts from copy() of the inspector document's engine settings and overrides the search
    // order and diagnostic mode. traceType can reach 3, because depth and edge runs add one to the
    // last trace index.
    private EngineSettings buildSettings(final int order,
            final int traceType)
    {
        assert order >= 0;
        assert order < searchOrders.length;
        assert traceType >= 0;
        assert traceType <= traceModes.length;
        
        final EngineSettings ret =
            inspector.getDocument().getSettings().copy();
        ret.setValue("--search-order",Integer.toString(order));
        ret.setValue("--diagnostic",Integer.toString(traceType));
        
        return ret;
    }
    
    /** run selected queries */
    final void runSelectedQueries()
    {
        // Index 0 gathers every non-empty E<> query again at run time, the same filter
        // refreshCombos uses. Any other index takes the Query object stored in the combo.
        final java.util.ArrayList queries = new java.util.ArrayList();
        if( queryCombo.getSelectedIndex() == 0 ) {
            for( Query q : (ArrayList<Query>) inspector.queriesTab.getNonEmptyQueries() ) {
                if( q.getFormula().startsWith("E<>") ) {
                    queries.add(q);
                }
            }
        } else {
            queries.add((Query) queryCombo.getSelectedItem());
        }
        
        // Query runs pass the trace index unchanged, unlike the depth and edge runs.
        final EngineSettings settings =
            buildSettings(queryOrderCombo.getSelectedIndex(),
                    queryTraceCombo.getSelectedIndex());
        // Header string that marks where this run's entries begin; the selection listener shows an
        // empty area for it.
        traceListModel.addElement("-- Query --");
        addResults(generator.runQueries(queries,settings));
        // Rebuilt so that edges newly covered by these traces get their marker.
        updateEdgeCombo();
        this.repaint();
    }
    
    /** run selected random depth */
    final void runDepthSearch()
    {
        int depth;
        try {
            // Text that does not parse resets the field to 20 and runs nothing. Zero or negative
            // numbers are passed on without a check.
            depth = Integer.parseInt(depthText.getText());
        } catch( NumberFormatException e ) {
            // just set back the default
            depthText.setText(""+20);
            return;
        }
        // NOTE __reach__ inserted by TestCaseGenerator
        
        final EngineSettings settings =
            buildSettings(depthOrderCombo.getSelectedIndex(),
                    depthTraceCombo.getSelectedIndex()+1);
        traceListModel.addElement("-- Depth --");
        // runRandomDepth repeats its query until coverage stops growing, so one click can add
        // several outcomes.
        addResults(generator.runRandomDepth(depth,settings));
        updateEdgeCombo();
        this.repaint();
    }
    
    /** run selected edges */
    final void runSelectedEdges()
    {
        // NOTE __single__ inserted by TestCaseGenerator
        final java.util.ArrayList edges = new java.util.ArrayList();
        // Read fresh on each run; entries in the process combo map onto this system's processes by
        // position.
        final TalvitecSystem system = (TalvitecSystem) simulatorDocument.value;
        // Edge index 0 collects every edge of every process, or of just the chosen process. A
        // specific edge index j picks edge j-1 of process (process index - 1), so process entry 1
        // with edge entry 3 picks edge 2 of process 0.
        if( edgeCombo.getSelectedIndex() == 0 ) {
            java.util.ArrayList procs = new java.util.ArrayList();
            if( procCombo.getSelectedIndex() == 0 ) {
                // Process combo entries 1 to n correspond to processes 0 to n-1.
                for( int i = 1; i < procCombo.getItemCount(); i++ ) {
                    procs.add(system.getProcess(i-1));
                }
            } else {
                procs.add(system.getProcess(procCombo.getSelectedIndex()-1));
            }
            for( com.talvitec.model.system.Process process : 
                (ArrayList<com.talvitec.model.system.Process>) procs ) {
                edges.addAll(process.getEdges());
            }
        } else {
            edges.add(system.getProcess(procCombo.getSelectedIndex()-1)
                    .getEdge(edgeCombo.getSelectedIndex()-1));
        }
        
        final EngineSettings settings =
            buildSettings(edgeOrderCombo.getSelectedIndex(),
                    edgeTraceCombo.getSelectedIndex()+1);
        traceListModel.addElement("-- Individual Edges --");
        // Edges that are already covered are skipped inside runEdgeCoverage, so they add no
        // outcome.
        addResults(generator.runEdgeCoverage(edges,settings));
        updateEdgeCombo();
        this.repaint();
    }
    
    // Removes every item except index 0, working from the end so the indices still to be removed
    // do not shift. Index 0 is selected first so the selection stays on the kept entry, and combos
    // with zero or one item are left alone.
    private static void resetCombo(final JComboBox c)
    {
        if( 1 >= c.getItemCount() ) {
            return;
        }
        c.setSelectedIndex(0);
        for( int i = c.getItemCount()-1; i > 0; i-- ) {
            c.removeItemAt(i);
        }
    }
    
    @Override
    public final String getTabName()
    {
        return bundle.getString("y_tabname");
    }
    
    @Override
    public final String getTabTooltip()
    {
        return bundle.getString("y_tabtooltip");
    }
    
    @Override
    public final Icon getTabIcon()
    {
        // NOTE no tab icon
        return null;
    }
    
    // Starts from cleared coverage and does nothing more when no system is loaded. Otherwise it
    // runs queries, the depth search and edge coverage in that order with each tab's current
    // choices, so the edge run skips edges covered earlier. It ends with a total line such as
    // "Total Coverage: 7/12" (covered edges over all edges).
    public final void runAll()
    {
        resetCoverage();
        if( simulatorDocument.value == null ) {
            return;
        }
        runSelectedQueries();
        runDepthSearch();
        runSelectedEdges();
        traceListModel.addElement("--");
        traceListModel.addElement("Total Coverage: "
                +generator.statistics.covered
                +"/"+generator.statistics.edges.length);
    }
    
    // Outcomes without a trace show their text. Traced outcomes add their label and are kept in
    // shownResults, the test cases to save.
    private void addResults(final ArrayList results)
    {
        // shownResults is cleared only by resetCoverage, so traced outcomes from repeated runs
        // accumulate there.
        for( QueryOutcome s : (ArrayList<QueryOutcome>) results ) {
            if( !s.hasTrace ) {
                traceListModel.addElement(s.text);
            } else {
                traceListModel.addElement(s.traceLabel);
                shownResults.add(s);
            }
        }
    }
    
    // Field initializers run before the constructor body, so these actions exist before
    // builder.insert is called. The first three forward to runSelectedQueries, runDepthSearch and
    // runSelectedEdges.
    public AbstractAction addQueryAction = new AddQueryAction(this);
    
    public AbstractAction addDepthAction = new AddDepthAction(this);
    
    public AbstractAction addEdgeAction = new AddEdgeAction(this);

    public AbstractAction outputOslcTestAction = new OutputOslcTestAction(this);

    public AbstractAction saveTestCasesAction = new SaveTestCasesAction(this);
    
    public AbstractAction showTotalCoverage = new ShowTotalCoverageAction(this);
    
    public AbstractAction runAllAction = new RunAllAction(this);

}
