package com.talvitec.model.system;

import com.talvitec.model.core2.Document;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    private final Document document;
    private final String modelText;
    private final ArrayList processes = new ArrayList();
    private final ArrayList variables;
    private final ArrayList clocks;
    private final SupportedMethods methods;
    private final boolean[] visible;

    /**
     * processes: name, template name pairs in index order; clocks start with the reference clock;
     * modelText is the model XML the engine built it from.
     */
    public TalvitecSystem(Document document, String modelText, List<String[]> processes, List<String> variables,
            List<String> clocks, SupportedMethods methods) {
        this.document = document;
        this.modelText = modelText;
        for (String[] p : processes)
            this.processes.add(new Process(this, this.processes.size(), p[0], p[1]));
        this.variables = new ArrayList(variables);
        this.clocks = new ArrayList(clocks);
        this.methods = methods;
        this.visible = new boolean[variables.size() + clocks.size()];
        Arrays.fill(visible, true);
    }

    public int getNoOfProcesses() {
        return processes.size();
    }

    public Process getProcess(int index) {
        return (Process) processes.get(index);
    }

    /** The Process list. */
    public ArrayList getProcesses() {
        return processes;
    }

    public int getNoOfVariables() {
        return variables.size();
    }

    public String getVariableName(int index) {
        return (String) variables.get(index);
    }

    /** The variable names (Strings) in index order. */
    public ArrayList getVariables() {
        return variables;
    }

    public int getNoOfClocks() {
        return clocks.size();
    }

    public String getClockName(int index) {
        return (String) clocks.get(index);
    }

    /** The clock names (Strings) in index order, the reference clock included. */
    public ArrayList getClockNames() {
        return clocks;
    }

    /** Visibility of the variables, then the clocks, in index order; all shown at first. */
    public boolean[] getVisible() {
        return visible;
    }

    public Document getDocument() {
        return document;
    }

    public String getModelText() {
        return modelText;
    }

    public SupportedMethods getSupportedMethods() {
        return methods;
    }
}
