package com.talvitec.engine;

import com.talvitec.model.core2.QueryResult;

import java.util.List;

/** Callbacks the engine makes while it checks a query. */
public interface QueryFeedback {
    void setSystemInfo(long mem, long rmem, long swap);

    void setProgressAvail(boolean avail);

    void setProgress(int pwlist, long totmem, long selfmem, long memb, long memc, long swapb, long swapc,
            long cpu, long scpu, long ref);

    void setLength(int length);

    void setCurrent(int current);

    /** trace is a List of SymbolicTransition, entry 0 holding the initial state. */
    void setTrace(char type, String message, List trace, int index, QueryResult result);

    void setTraceSMC(char type, String message, ConcreteTrace trace, int index, QueryResult result);

    void setFeedback(String feedback);

    void appendText(String text);

    void setResultText(String text);
}
