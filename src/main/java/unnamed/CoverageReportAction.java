/*
 * Builds a coverage dialog for the current symbolic trace, with one row per process from each
 * process view's coverage data and a final "system" row that sums the counts and merges and sorts
 * all location and edge lists.
 */
package unnamed;

import com.talvitec.model.system.TalvitecSystem;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;

final class CoverageReportAction
extends AbstractAction {
    private SymbolicSimulatorPanel window;

    CoverageReportAction(SymbolicSimulatorPanel window) {
        this.window = window;
    }

    public final void actionPerformed(ActionEvent evt) {
        // Nothing happens until the panel has at least one process.
        if (window.processCount <= 0) {
            return;
        }
        // E.g. a trace model of size 5 gives 3, so the title reads "2-step Coverage".
        int traceStepCount = (this.window.traceModel.getSize() + 1) / 2;
        String title = traceStepCount - 1 + "-step Coverage";
        CoverageDialog coverageDialog = new CoverageDialog(title);
        coverageDialog.setSize(400, 600);
        ArrayList systemLocations = new ArrayList();
        int systemLocationCount = 0;
        ArrayList systemEdges = new ArrayList();
        int systemEdgeCount = 0;
        for (int i = 0; i < this.window.processCount; ++i) {
            // Process i of the document is paired with processViews[i], so both must be in the
            // same order.
            com.talvitec.model.system.Process process = ((TalvitecSystem)this.window.documentHolder.value).getProcess(i);
            CoverageData data = this.window.processViews[i].coverage;
            ArrayList locations = data.getLocations();
            ArrayList edges = data.getEdges();
            int locationCount = data.getLocationCount();
            int edgeCount = data.getEdgeCount();
            coverageDialog.addProcess(process.getName(), traceStepCount, locations, locationCount, edges, edgeCount);
            systemLocations.addAll(locations);
            systemLocationCount+=locationCount;
            systemEdges.addAll(edges);
            systemEdgeCount+=edgeCount;
        }
        Collections.sort(systemLocations);
        Collections.sort(systemEdges);
        coverageDialog.addProcess("system", traceStepCount, systemLocations, systemLocationCount, systemEdges, systemEdgeCount);
        coverageDialog.validate();
        coverageDialog.setVisible(true);
    }
}
