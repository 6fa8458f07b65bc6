/*
 * Receives the engine's query callbacks and keeps only what coverage needs: the symbolic
 * transition list and index from setTrace. runQuery records those transitions into coverage, and
 * the trace list later hands them to the simulator. Progress, system info and text callbacks are
 * ignored. setTraceSMC only prints the concrete trace to standard output and stores its index.
 */
package unnamed;

import com.talvitec.engine.ConcreteTrace;
import com.talvitec.engine.QueryFeedback;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.system.concrete.ConcreteTransitionRecord;

import java.util.List;

public final class TraceFeedback implements QueryFeedback
{
    /* query result */
    List transitions;
    int index;
    
    TraceConsumer coverage;
    
    @Override public final void setProgressAvail(boolean avail)
    {
    }
    
    @Override public final void setProgress(int pwlist,long totmem,
            long selfmem,long memb,long memc,long swapb,long swapc,long cpu,long scpu,long ref)
    {
    }
    
    @Override
    public final void setSystemInfo(long mem,long rmem,long swap)
    {
    }
    
    @Override
    public final void setLength(int length)
    {
    }
    
    @Override public final void setCurrent(int current)
    {
    }
    
    @Override
    public final void setTrace(char kind,String name,
            List transitions,int index,QueryResult result)
    {
        // runQuery treats a list that is still null after the query as "no trace returned".
        this.transitions = transitions;
        this.index = index;
    }
    
    @Override public final void setTraceSMC(char kind,String name,
            ConcreteTrace trace,int index,QueryResult result)
    {
        System.out.print("traceSMC: "+kind+" "+name+" "+index+"\n");
        // Prints each concrete transition with its position, and a note when the record has no
        // edges.
        for( int j = 0; j < trace.getTransitions().size(); j++ ) {
            ConcreteTransitionRecord record =
                (ConcreteTransitionRecord) trace.getTransitions().get(j);
            System.out.print("trans: "+j+"\n");
            if( record.getTarget() != null ) {
                record.getTarget().traceFormat();
            }
            if( record.getEdges() == null ) {
                System.out.print("Edge null\n");
            } else {
                System.out.print("trans: "+record.traceFormat()+"\n");
            }
        }
        trace.getTransitions();
        this.index = index;
    }
    
    @Override public final void setFeedback(String feedback)
    {
    }
    
    @Override public final void appendText(String text)
    {
    }
    
    @Override public final void setResultText(String text)
    {
    }
    
    /**
     * Requires coverage to be set, which runQuery does only for satisfied queries; 4 of 10 edges
     * prints "Trace coverage: 4/10".
     */
    @Override public final String toString()
    {
        return "Trace coverage: "+coverage.covered+"/"
            +coverage.edges.length;
    }
}
