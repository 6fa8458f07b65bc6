/*
 * Reacts to a tab switch in the frame's tab pane. The previous tab is deactivated, view options
 * and tools are set for the newly selected tab, and the new tab is activated with the zoom
 * listener and zoom controls updated. Switching to the editor tab also reports the evaluation
 * errors of the selected query result as problems in the editor.
 */
package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.gui.Main;
import com.talvitec.model.io2.Problem;

import java.awt.EventQueue;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener {
    private PluginTab previousTab;
    private SystemInspector frame;

    TabChangeListener(SystemInspector frame) {
        this.frame = frame;
        // Starts at the editor tab, so the first switch deactivates the editor tab.
        previousTab = frame.editorTab;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        PluginTab tab;
        // The previous tab loses the zoom listener and is deactivated before the new tab is
        // activated.
        if (previousTab != null) {
            previousTab.removePropertyChangeListener(frame.zoomPropertyListener);
            previousTab.deactivate();
        }

        if ((tab = (PluginTab) frame.tabs.getSelectedComponent()) == frame.editorTab) {
            frame.applyViewOptions(Main.editorOptions);

            QueryPanel queriesTab = frame.queriesTab;
            ArrayList<CannotEvaluateException> errors;

            if (queriesTab.selectedResult == null) {
                errors = null;
            } else {
                errors = queriesTab.selectedResult.errors;
            }

            if (errors != null && !errors.isEmpty()) {
                ArrayList<Problem> problems = new ArrayList<>();
                for (CannotEvaluateException e : errors) {
                    // Null errors and errors with a blank errorPath are skipped; the rest become
                    // "ERROR" problems carrying their line and column range.
                    if (e == null || e.errorPath.isBlank()) {
                        continue;
                    }

                    problems.add(new Problem("ERROR", e.errorPath, e.startLine, e.startColumn, e.endLine, e.endColumn, e.getMessage()));
                }

                frame.editorTab.reportProblems(problems);
            }
        } else {
            if (tab == frame.symbolicSimulatorTab || tab == frame.testCasesPanel || tab == frame.concreteSimulatorTab || tab == frame.queriesTab) {
                frame.applyViewOptions(Main.displayOptions);

                frame.setToolsEnabled(false);

                // A refresh is queued for these tabs, except for the queries tab while no server
                // is available.
                if (frame.serverAvailable || tab != frame.queriesTab) {
                    EventQueue.invokeLater(frame.updateRunnable);
                }
            }
        }

        tab.addPropertyChangeListener(frame.zoomPropertyListener);
        tab.activate();
        frame.setZoomEnabled(tab.canZoom());
        frame.setZoomToFitEnabled(tab.canZoomToFit());
        frame.onTabChanged();
        // Remembered last, so the next change deactivates this tab.
        previousTab = tab;
    }
}
