/*
 * Shared base of the simulator tabs. Subclasses supply the trace model and the refresh, suspend
 * and variable logic, and this class maps activate and deactivate onto them. Traces are loaded and
 * saved through one file dialog that is created on first use; loading reads the trace against the
 * system in the document holder and then selects the trace's last row. Errors from either file
 * operation appear in the error dialog, and the caller gets a null path. The process views sit in
 * an array whose zoom and visibility can be saved and restored by position.
 */
package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.Constants;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
    /**
     * Starts empty, so the zoom and visibility loops do nothing until a subclass fills it; reset
     * empties it again.
     */
    ProcessView[] processViews = new ProcessView[0];
    /**
     * True at start and after every reset; refreshFromSystem reads it to decide whether to rebuild
     * the views.
     */
    boolean needsRebuild = true;
    FileDialogHelper traceFileDialog;
    private boolean viewsBuilt;
    /**
     * Both actions drop the returned path, since the methods already show their own errors.
     */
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
        // The old views are dropped together with the components in mainArea.
        this.processViews = new ProcessView[0];
        if (this.mainArea != null) {
            this.mainArea.removeAll();
        }
    }

    // The selected trace row, or -1.
    public int getSelectedTraceIndex() {
        return this.traceList == null ? -1 : this.traceList.getSelectedIndex();
    }

    /**
     * Needs traceList to exist. Any negative index clears the selection; otherwise the row is
     * selected and scrolled into view.
     */
    void selectTraceIndex(final int index) {
        if (index < 0) {
            this.traceList.clearSelection();
            return;
        }
        this.traceList.setSelectedIndex(index);
        this.traceList.ensureIndexIsVisible(index);
    }

    public abstract void updateStrategy();

    public String loadTraceFile() {
        // A cancelled dialog gives null without touching the model.
        if (!getTraceFileDialog().showOpenDialog("Open Trace")) {
            return null;
        }
        return loadTraceFile(this.traceFileDialog.selectedFile);
    }

    // Reads the trace in the model's format and shows its last row. Returns the path, or null
    // after an error was shown.
    public String loadTraceFile(final File file) {
        // Try-with-resources closes the stream on every path. RuntimeException is caught too, so
        // any unchecked failure inside loadTrace becomes an error dialog and a null result.
        try (InputStream in = new FileInputStream(file)) {
            // The document's value must be a TalvitecSystem; a failing cast is a
            // ClassCastException and lands in the catch below.
            getTraceModel().loadTrace((TalvitecSystem) this.documentHolder.value, in);
        }
        catch (IOException | RuntimeException e) {
            Main.errorDialog.showError("Cannot load the trace " + file + ":\n" + e.getMessage());
            return null;
        }
        // An empty trace gives getSize() - 1 = -1, which clears the selection rather than
        // selecting a row.
        selectTraceIndex(getTraceModel().getSize() - 1);
        return file.getPath();
    }

    public String saveTraceFile() {
        // The model's format name is passed to the save dialog and is the same name used for the
        // file filter.
        if (!getTraceFileDialog().showSaveDialog("Save Trace", getTraceModel().getFormatName())) {
            return null;
        }
        return saveTraceFile(this.traceFileDialog.selectedFile);
    }

    // Returns the path, or null after an error was shown.
    public String saveTraceFile(final File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            getTraceModel().saveTrace(out);
        }
        catch (IOException | RuntimeException e) {
            Main.errorDialog.showError("Cannot save the trace " + file + ":\n" + e.getMessage());
            return null;
        }
        return file.getPath();
    }

    /**
     * Created on the first call and then kept, so the filter comes from the trace model as it was
     * at that first call.
     */
    private FileDialogHelper getTraceFileDialog() {
        if (this.traceFileDialog == null) {
            this.traceFileDialog = new FileDialogHelper(this.inspector);
            this.traceFileDialog.addFilter(getTraceModel().getFormatName(), "Trace File");
        }
        return this.traceFileDialog;
    }

    /**
     * True for the first call only; the flag is set on the way out, so every later call returns
     * false.
     */
    boolean isFirstView() {
        final boolean first = !this.viewsBuilt;
        this.viewsBuilt = true;
        return first;
    }

    /**
     * One entry per process view, by position; setZoom(double[]) reads the array back.
     */
    double[] saveZoom() {
        final double[] zoom = new double[this.processViews.length];
        for (int i = 0; i < zoom.length; ++i) {
            zoom[i] = this.processViews[i].zoom;
        }
        return zoom;
    }

    @Override
    public void setZoom(final double zoom) {
        for (final ProcessView view : this.processViews) {
            view.setZoom(zoom);
        }
        // Revalidated as well as repainted, because a new zoom changes the views' sizes.
        this.mainArea.revalidate();
        this.mainArea.repaint();
    }

    // The process views draw with the display options.
    @Override
    public void setLabelVisible(final String label, final boolean visible) {
        Main.displayOptions.setLabelVisible(label, visible);
        this.mainArea.repaint();
    }

    void setZoom(final double[] zoom) {
        // Stops at the shorter of the two arrays: three saved values and two views set only the
        // first two views.
        for (int i = 0; i < zoom.length && i < this.processViews.length; ++i) {
            this.processViews[i].setZoom(zoom[i]);
        }
        this.mainArea.revalidate();
    }

    boolean[] saveHidden() {
        final boolean[] hidden = new boolean[this.processViews.length];
        for (int i = 0; i < hidden.length; ++i) {
            // Stored inverted: true means the view is not visible.
            hidden[i] = !this.processViews[i].isVisible();
        }
        return hidden;
    }

    void setHidden(final boolean[] hidden) {
        for (int i = 0; i < hidden.length && i < this.processViews.length; ++i) {
            this.processViews[i].setVisible(!hidden[i]);
        }
        this.mainArea.revalidate();
        this.mainArea.repaint();
    }

    void showEvaluationError(final CannotEvaluateException exception) {
        String text = exception.getMessage();
        if (exception.errorPath != null && !exception.errorPath.isEmpty()) {
            text += "\nat " + exception.errorPath + ":" + exception.startLine + ":" + exception.startColumn;
        }
        if (exception.errorContext != null && !exception.errorContext.isEmpty()) {
            text += "\n" + exception.errorContext;
        }
        Main.errorDialog.showError(text);
    }
}
