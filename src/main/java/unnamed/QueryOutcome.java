package unnamed;

import com.talvitec.model.io2.Problem;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The outcome of one test-generation query: a message, or the trace it produced.
 */
final class QueryOutcome
{
    private static final Pattern VARIABLE = Pattern.compile("\\$\\(([^)]*)\\)");
    /** issues found while writing test cases, shared by all outcomes of a generator */
    private final TreeMap parseIssues;
    /** true when the query gave a trace */
    boolean hasTrace;
    /** message shown for an outcome without a trace */
    String text;
    /** the trace, shown in the trace list */
    TraceFeedback traceLabel;

    QueryOutcome(final TreeMap parseIssues,final String text)
    {
        this.parseIssues = parseIssues;
        this.text = text;
        this.hasTrace = false;
    }

    QueryOutcome(final TreeMap parseIssues,final TraceFeedback feedback)
    {
        this.parseIssues = parseIssues;
        this.traceLabel = feedback;
        this.hasTrace = true;
    }

    /**
     * Test code of this outcome between prefix and postfix: per step of the trace, the comments
     * label of each edge taken, where $(name) stands for the value of variable name after the
     * step. A name that is no variable is written "???" and kept as an issue.
     */
    final String toTestCase(final String prefix,final String postfix,
            final Map varIndex,final Map clockIndex)
    {
        final StringBuilder code = new StringBuilder(prefix).append('\n');
        for( SymbolicTransition t : (List<SymbolicTransition>) traceLabel.transitions ) {
            if( t.getEdges() == null ) {
                continue;
            }
            for( SystemEdgeSelect edge : t.getEdges() ) {
                final Object comments = edge.getEdge().getPropertyValue("comments");
                if( comments == null || comments.toString().isEmpty() ) {
                    continue;
                }
                final Matcher m = VARIABLE.matcher(comments.toString());
                final StringBuffer step = new StringBuffer();
                while( m.find() ) {
                    final Integer i = (Integer) varIndex.get(m.group(1));
                    if( i == null ) {
                        final String path = "/nta/template["+edge.getProcess().getTemplateName()
                            +"]/transition["+edge.getIndex()+"]/comments";
                        parseIssues.put(path+" "+m.group(1),new Problem("WARNING",path,
                                "Cannot parse variable: "+m.group(1)));
                    }
                    m.appendReplacement(step,i == null ? "???"
                            : Integer.toString(t.getTarget().getVariableValues()[i]));
                }
                m.appendTail(step);
                code.append(step).append('\n');
            }
        }
        return code.append(postfix).append('\n').toString();
    }
}
