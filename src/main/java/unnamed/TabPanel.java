package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.model.core2.Constants;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Common base of the two simulator tabs: the trace list, the process views, the variable tree and
 * the trace file actions.
 */
public abstract class TabPanel extends PluginTab implements Constants {
    static final String NO_TRANSITIONS_MESSAGE = "The successors of this state could not be computed.";
    protected static ResourceBundle resourceBundle = ResourceBundle.getBundle("locale.Simulator");
    public final SystemInspector inspector;
    public final DocumentHolder documentHolder;
    JList traceList;
    JSlider slider;
    VariableTree variableTree;
    JPanel mainArea;
    ScenarioPanel mscPanel;
    ProcessView[] processViews = new ProcessView[0];
    boolean needsRebuild = true;
    public AbstractAction loadTraceAction = new AbstractAction() {
        @Override
        public void actionPerformed(final ActionEvent e) {
            loadTraceFile();
        }
    };
    public AbstractAction saveTraceAction = new AbstractAction() {
        @Override
        public void actionPerformed(final ActionEvent e) {
            saveTraceFile();
        }
    };

    protected TabPanel(final SystemInspector inspector, final DocumentHolder documentHolder) {
        this.inspector = inspector;
        this.documentHolder = documentHolder;
    }

    public abstract TraceModelBase getTraceModel();

    // Enables the actions for the current system and rebuilds the views when needsRebuild is set.
    public abstract void refreshFromSystem();

    public abstract void suspendActions();

    public abstract void refreshVariables();

    @Override
    public void activate() {
        refreshFromSystem();
    }

    @Override
    public void deactivate() {
        suspendActions();
    }

    // A new system: the process views are built again on the next refresh.
    public void reset() {
        this.needsRebuild = true;
        this.processViews = new ProcessView[0];
        if (this.mainArea != null) {
            this.mainArea.removeAll();
        }
    }

    // The selected trace row, or -1.
    public int getSelectedTraceIndex() {
        return this.traceList == null ? -1 : this.traceList.getSelectedIndex();
    }

    void selectTraceIndex(final int index) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateStrategy() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String loadTraceFile() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String saveTraceFile() {
        throw new UnsupportedOperationException("not written yet");
    }

    boolean isFirstView() {
        throw new UnsupportedOperationException("not written yet");
    }

    double[] saveZoom() {
        throw new UnsupportedOperationException("not written yet");
    }

    void setZoom(final double[] zoom) {
        throw new UnsupportedOperationException("not written yet");
    }

    boolean[] saveHidden() {
        throw new UnsupportedOperationException("not written yet");
    }

    void setHidden(final boolean[] hidden) {
        throw new UnsupportedOperationException("not written yet");
    }

    void showEvaluationError(final CannotEvaluateException exception) {
        throw new UnsupportedOperationException("not written yet");
    }
}
