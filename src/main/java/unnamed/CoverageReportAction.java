package unnamed;

import com.talvitec.model.system.TalvitecSystem;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;

/**
 * Opens a coverage dialog with one row per process, plus a final "system" row that merges the data
 * of all processes.
 */
final class CoverageReportAction
extends AbstractAction {
    private SymbolicSimulatorPanel window;

    CoverageReportAction(SymbolicSimulatorPanel window) {
        this.window = window;
    }

    public final void actionPerformed(ActionEvent evt) {
        // With no processes there is nothing to report, so no dialog opens.
        if (window.processCount <= 0) {
            return;
        }
        // (size + 1) / 2 rounds up; e.g. 5 trace entries give 3, and the title reads "2-step
        // Coverage".
        int traceStepCount = (this.window.traceModel.getSize() + 1) / 2;
        String title = traceStepCount - 1 + "-step Coverage";
        CoverageDialog coverageDialog = new CoverageDialog(title);
        coverageDialog.setSize(400, 600);
        ArrayList systemSourceLines = new ArrayList();
        int systemSourceLineCount = 0;
        ArrayList systemTransitions = new ArrayList();
        int systemTransitionCount = 0;
        for (int i = 0; i < this.window.processCount; ++i) {
            com.talvitec.model.system.Process process = ((TalvitecSystem)this.window.documentHolder.value).getProcess(i);
            CoverageData data = (CoverageData)this.window.processViews[i].coverage;
            ArrayList sourceLines = data.getLocations();
            ArrayList transitions = data.getEdges();
            int sourceLineCount = data.getLocationCount();
            int transitionCount = data.getEdgeCount();
            coverageDialog.addProcess(process.getName(), traceStepCount, sourceLines, sourceLineCount, transitions, transitionCount);
            systemSourceLines.addAll(sourceLines);
            systemSourceLineCount+=sourceLineCount;
            systemTransitions.addAll(transitions);
            systemTransitionCount+=transitionCount;
        }
        // The merged lists are sorted, so the system row shows entries from all processes in one
        // order instead of grouped by process.
        Collections.sort(systemSourceLines);
        Collections.sort(systemTransitions);
        coverageDialog.addProcess("system", traceStepCount, systemSourceLines, systemSourceLineCount, systemTransitions, systemTransitionCount);
        coverageDialog.validate();
        coverageDialog.setVisible(true);
    }
}
