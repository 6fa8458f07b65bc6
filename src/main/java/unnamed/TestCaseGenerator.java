/*
 * Runs model-checker queries on the current system and turns each satisfied one into a trace. The
 * trace's transitions feed a per-trace coverage consumer and the shared statistics consumer that
 * tracks total edge coverage. Depth and edge runs briefly edit the document, adding an
 * after_update increment of __reach__ or a __single__=-1 assignment on one edge, so that a plain
 * E<> query yields a trace reaching the wanted depth or edge; the old text is then put back.
 * writeTestCases reads prefix, postfix and file naming from marked comment blocks in the system
 * declaration, then converts the outcomes to test case strings using variable and clock index maps
 * and writes each to its own file.
 */
package unnamed;

import com.talvitec.engine.Engine;
import com.talvitec.engine.EngineException;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

/**
 * Carries the same component name list as CoveragePanel, although this class declares none of
 * those fields.
 */
@ComponentNames({"queryCombo","queryOrderCombo",
        "queryTraceCombo","depthText",
        "depthOrderCombo","depthTraceCombo",
        "procCombo","edgeCombo","edgeOrderCombo",
        "edgeTraceCombo","traces","covStatistics"})
public final class TestCaseGenerator
{
    private final SystemInspector inspector;
    // Replaced by setModel; every run and every test case conversion reads the system from its
    // value.
    private DocumentHolder model;
    private final CoveragePanel parentPanel;
    /** shared trace consumer with coverage computation */
    TraceConsumer statistics;
    /** parsing issues */
    private final TreeMap parseIssues;
    /** constant test code prefix */
    private String prefix;
    /** constant test code postfix */
    private String postfix;
    /** customizable extension of each filename */
    private String fileExtension;
    /** customizable prefix of each filename */
    private String fileNamePrefix;
    
    // parseIssues is created once and handed to every QueryOutcome. generateTestCases clears it
    // before the conversions and reads it after them.
    public TestCaseGenerator(final SystemInspector inspector,DocumentHolder holder,
            final CoveragePanel panel)
    {
        parseIssues = new TreeMap();
        this.inspector = inspector;
        parentPanel = panel;
        setModel(holder);
    }
    
    // Drops all recorded coverage by putting a new enabled consumer for the holder in place.
    // CoveragePanel calls this on every document change.
    public final void setModel(final DocumentHolder holder)
    {
        model = holder;
        statistics = new TraceConsumer(model,true);
        statistics.enabled = true;
    }
    
    // Rebuilds the system from its document so that temporary declaration or assignment edits take
    // effect. It stops at the first missing __reach__ or __single__ identifier, or at any problem
    // that is not a warning, with a dialog and an error outcome; otherwise it runs the query. Only
    // a 'T' result records transitions and gives a traced outcome. Exceptions become text outcomes
    // instead of escaping.
    private QueryOutcome runQuery(final Query q,
            final EngineSettings settings)
    {
        try {
            final TalvitecSystem system = (TalvitecSystem) model.value;
            final TraceFeedback feedback = new TraceFeedback();
            final ArrayList warnings = new ArrayList();
            // this updates the process system and may issue warnings
            final Engine engine = inspector.engine;
            final TalvitecSystem rebuilt = engine.getSystem(system.getDocument(),warnings);
            
            // The two identifier checks come before the type check, so a missing helper variable
            // always gets its specific hint, whatever type it is reported with.
            for( Problem warning : (List<Problem>) warnings ) {
                if( warning.getMessage().equals(
                    "Unknown identifier: __reach__")) {
                    JOptionPane.showMessageDialog(parentPanel,
                            "To do Depth search you have to add the"
                            + " following to global declarations:"
                            + "\n\n"+"int __reach__=0;");
                    return new QueryOutcome(parseIssues,
                            "Error... "+warning.getMessage());
                } else if( warning.getMessage().equals(
                    "Unknown identifier: __single__")) {
                    JOptionPane.showMessageDialog(parentPanel,
                            "To do Single step you have to add the following"
                            + " to global declarations:"+"\n\n"+"int __single__"
                            + "=0;");
                    return new QueryOutcome(parseIssues,
                            "Error... "+warning.getMessage());
                }
                
                // Any problem whose type is not "warning" (case ignored) stops the run; warnings
                // are skipped and the loop continues.
                if( !warning.getType().equalsIgnoreCase("warning") ) { // error
                    JOptionPane.showMessageDialog(parentPanel,"Error!\n\n"
                            +warning.getMessage());
                    return new QueryOutcome(parseIssues,
                            "Error... "+warning.getMessage());
                }
            }
            
            // The settings go onto the shared inspector engine just before the query, so each run
            // uses its own order and trace choice.
            engine.setOptionSettings(settings);
            QueryResult result = engine.query(rebuilt,q,feedback);
            // 'T' is the only result that records a trace; 'E' reports the result's exception
            // message, 'F' reports an unsatisfied property, and any other code shows the result's
            // text.
            if( result.getResult() == 'T') {
                // generate the symbolic traces
                final TraceConsumer traceCoverage = new TraceConsumer(model);
                feedback.coverage = traceCoverage;
                // transitions is filled only by setTrace, so it stays null when no symbolic trace
                // came back. The exception thrown here becomes a text outcome in the generic
                // catch.
                if( feedback.transitions == null ) {
                    throw new Exception("Query did not return any trace, "
                            + "is diagnostic trace enabled?");
                } else {
                    for( SymbolicTransition t : (List<SymbolicTransition>)
                    feedback.transitions ) {
                        // Each transition counts toward the overall total and toward this trace's
                        // own coverage.
                        statistics.record(t);
                        traceCoverage.record(t);
                    }
                }
                return new QueryOutcome(parseIssues,feedback);
            } else if( result.getResult() == 'E' ) {
                return new QueryOutcome(parseIssues,
                        "Error... "+result.getException().getMessage());
            } else if(result.getResult() == 'F') {
                return new QueryOutcome(parseIssues,
                        "Property is not satisfied.");
            } else {
                return new QueryOutcome(parseIssues,
                        "Not verified... "+result);
            }
        } catch( EngineException e ) {
            // Only this exact message adds the meta-variable hint dialog; every engine error still
            // returns its message as the outcome.
            if( "Cannot generate trace.".equals(e.getMessage())) {
                JOptionPane.showMessageDialog(parentPanel,
                    "Cannot generate trace.\n\nMake sure __reach__ and "
                    +"__single__ are not meta variables.");
            }
            // do not halt on errors, return to user
            final QueryOutcome ret
                = new QueryOutcome(parseIssues,e.getMessage());
            e.printStackTrace();
            return ret;
        } catch( Exception e ) {
            // do not halt on errors, return to user
            final QueryOutcome ret = new QueryOutcome(parseIssues,
                    e.getMessage());
            e.printStackTrace();
            return ret;
        }
    }
    
    // Returns one outcome per query in input order; an empty list gives an empty result.
    public final ArrayList runQueries(final ArrayList queries,
            final EngineSettings settings)
    {
        ArrayList r = new ArrayList();
        for( Query q : (ArrayList<Query>) queries ) {
            r.add(runQuery(q,settings));
        }
        return r;
    }
    
    // Appends an after_update block that increments __reach__ to the global declaration and asks
    // E<> __reach__ == depth. The query repeats until a run adds no newly covered edge or
    // statistics reports done; old starts at -1 so at least one query runs. For example, covered
    // counts of 3, 5 and 5 after each run stop the loop after the third query. The original
    // declaration text is then restored.
    public final ArrayList runRandomDepth(final int depth,
            final EngineSettings settings)
    {
        final ArrayList stats = new ArrayList();
        int old = -1;
        final TalvitecSystem system = (TalvitecSystem) model.value;
        final String oldDecl = system.getDocument()
            .getProperty("declaration").getValue().toString();
        system.getDocument().setProperty("declaration",
                oldDecl+"\nafter_update { ++__reach__ }");
        String formula = "E<> __reach__ == "+depth;
        Query q = new Query(formula,"random depth "+depth);
        while( old != statistics.covered && !statistics.done ) {
            old = statistics.covered;
            stats.add(runQuery(q,settings));
        }
        system.getDocument().setProperty("declaration",oldDecl);
        return stats;
    }
    
    // For each edge not yet covered, appends __single__=-1 to its assignment and asks E<>
    // __single__ == -1, so any witness trace has to take that edge. The old assignment, possibly
    // null, is put back after the query. Coverage is checked edge by edge, so an edge covered by
    // an earlier trace in the same loop is skipped.
    public final ArrayList runEdgeCoverage(final ArrayList edgesToCover,
            final EngineSettings settings)
    {
        final ArrayList stats = new ArrayList();
        for( SystemEdge edge : (ArrayList<SystemEdge>) edgesToCover ) {
            if( !statistics.isCovered(edge) ) {
                final String oldAssignment 
                    = (String) edge.getEdge().getPropertyValue("assignment");
                // A null or empty assignment becomes just "__single__=-1"; "x = 1" becomes "x = 1,
                // __single__=-1".
                String newAssignment = oldAssignment == null ? "" : oldAssignment;
                if( !newAssignment.isEmpty() ) {
                    newAssignment +=", ";
                }
                newAssignment += "__single__=-1";
                edge.getEdge().setProperty("assignment",newAssignment);
                String query = "E<> __single__ == -1";
                Query q = new Query(query,"Cover "
                        +edge.getProcessName()+". "+edge.getEdge().getName());
                stats.add(runQuery(q,settings));
                edge.getEdge().setProperty("assignment",oldAssignment);
            }
        }
        return stats;
    }
    
    private static String extractBetween(final String s,
            final String prefix,final String postfix,final String def)
    {
        String ret = def;
        int from;
        if( (from = s.indexOf(prefix)) >= 0 ) {
            from += prefix.length();
            int end;
            if( (end = s.indexOf(postfix,from)) >= from ) {
                ret = s.substring(from,end);
            }
        }
        return ret;
    }
    
    // Numbers the system's variables and clocks by list position, the first getting 0, for use in
    // the outcome conversions. It then clears parseIssues and converts every outcome in order. If
    // any conversion reported issues, it shows them in the editor tab and warns once. The prefix
    // and postfix used are the ones set by the last writeTestCases call.
    public final ArrayList generateTestCases(final ArrayList queryStats)
    {
        int i = 0;
        final Map varMap      = new HashMap();
        final Map clockVarMap = new HashMap();
        for( String var :
            (ArrayList<String>) ((TalvitecSystem) model.value)
            .getVariables() ) {
            varMap.put(var,i++);
        }
        i = 0;
        for( String clock :
            (ArrayList<String>) ((TalvitecSystem) model.value)
            .getClockNames() ) {
            clockVarMap.put(clock,i++);
        }
        parseIssues.clear();
        final ArrayList r = new ArrayList();
        for( QueryOutcome q : (ArrayList<QueryOutcome>) queryStats ) {
            r.add(q.toTestCase(prefix,postfix,varMap,clockVarMap));
        }
        if( !parseIssues.isEmpty() ) {
            inspector.editorTab.reportProblems(
                    new ArrayList(parseIssues.values()));
            JOptionPane.showMessageDialog(parentPanel,"There were "
                    + "some variable parsing issues,\n"
                    + "please inspect them in the editor tab.\n"
                    + "The generated cases contain \"???\" instead.");
        }
        return r;
    }
    
    // Reads the test prefix, postfix, file name prefix and extension from marked comment blocks in
    // the system declaration. Missing blocks default to empty, empty, "testcase-" and ".code".
    // Each case goes to its own file numbered with three digits from 000, so the third case with
    // the defaults is testcase-002.code. A file that cannot be opened ends the loop with a
    // RuntimeException, and files already written remain.
    public final void writeTestCases(final File dir,final ArrayList cases)
    {
        final String systemDeclaration = ((TalvitecSystem)model.value)
            .getDocument().getProperty("system").getValue().toString();
        prefix        = extractBetween(systemDeclaration,"/** TEST_PREFIX\n","\n*/","");
        postfix       = extractBetween(systemDeclaration,"/** TEST_POSTFIX\n","\n*/",""); 
        fileNamePrefix= extractBetween(systemDeclaration,"/** TEST_FILENAME "," */",
            "testcase-");
        fileExtension = extractBetween(systemDeclaration,"/** TEST_FILEEXT "," */",".code");
        int i = 0;
        for( String testCase : (ArrayList<String>) generateTestCases(cases) ) {
            final File f = new File(dir,fileNamePrefix
                    +String.format("%03d",i++)+fileExtension);
            // PrintWriter(File) creates or truncates the file, and try-with-resources closes it so
            // the text is flushed.
            try( final PrintWriter writer = new PrintWriter(f) ) {
                writer.print(testCase);
            } catch( FileNotFoundException e ) {
                throw new RuntimeException("Unable to open file"
                    + " for writing: "+f.getPath()+"\nError: "+e.getMessage());
            }
        }
    }
}
