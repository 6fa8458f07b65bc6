package com.talvitec.model.system;

import com.talvitec.model.core2.Document;

import java.util.ArrayList;

/**
 * A compiled, instantiated system: processes, variables and clocks in fixed index order, and the
 * document it was built from.
 */
public final class TalvitecSystem {
    /** Which simulation methods the system can be used with. */
    public static final class SupportedMethods {
        public boolean symbolic;
        public boolean stochastic;
    }

    public int getNoOfProcesses() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Process getProcess(int index) {
        throw new UnsupportedOperationException("not written yet");
    }

    /** The Process list. */
    public ArrayList getProcesses() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getNoOfVariables() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getVariableName(int index) {
        throw new UnsupportedOperationException("not written yet");
    }

    /** The variable names (Strings) in index order. */
    public ArrayList getVariables() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getNoOfClocks() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getClockName(int index) {
        throw new UnsupportedOperationException("not written yet");
    }

    /** The clock names (Strings) in index order, the reference clock included. */
    public ArrayList getClockNames() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean[] getVisible() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Document getDocument() {
        throw new UnsupportedOperationException("not written yet");
    }

    public SupportedMethods getSupportedMethods() {
        throw new UnsupportedOperationException("not written yet");
    }
}
