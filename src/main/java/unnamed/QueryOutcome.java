package unnamed;

import java.util.Map;
import java.util.TreeMap;

/**
 * The outcome of one test-generation query: a message, or the trace it produced.
 */
final class QueryOutcome
{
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

    /** test code of this outcome between prefix and postfix */
    final String toTestCase(final String prefix,final String postfix,
            final Map varIndex,final Map clockIndex)
    {
        throw new UnsupportedOperationException("not written yet");
    }
}
