/*
 * Opens a system file chosen in a file dialog, but only after the user agrees to discard unsaved
 * changes. The dialog starts in the application's current directory and preselects the open
 * document's file when there is one. Only the symbolic simulator, concrete simulator and test-case
 * tabs get a queued refresh; other tabs are left as they are.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Document;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.AbstractAction;

final class OpenSystemAction extends AbstractAction {
    private SystemInspector frame;

    OpenSystemAction(SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        FileDialogHelper fileDialogHelper = new FileDialogHelper(frame);
        // The filter accepts the ta, xta and xml extensions.
        fileDialogHelper.addFilter("ta,xta,xml", "TALVITEC System");

        try {
            File file = null;
            // Nothing is opened when the unsaved-changes question is cancelled.
            if (frame.confirmDiscardChanges()) {
                fileDialogHelper.setDirectory(Main.getCurrentDir());
                // Without a loaded document there is no file to preselect.
                if (frame.documentHolder.value == null) {
                    file = null;
                } else {
                    file = (File) ((Document) frame.documentHolder.value).getPropertyValue("#file");
                }

                if (file != null) {
                    fileDialogHelper.setSelectedFile((File) frame.getDocument().getPropertyValue("#file"));
                }
            } else
                return;

            // On open, the directory is remembered. Then the simulator and test-case tabs
            // are updated later on the event queue.
            if (fileDialogHelper.showOpenDialog(SystemInspector.resourceBundle.getString("si_openSystem"))) {
                // The chosen file is passed as a URL. A MalformedURLException from that conversion
                // is wrapped in a RuntimeException below, while an IOException is shown in the
                // error dialog.
                frame.loadSystem(fileDialogHelper.selectedFile.toURI().toURL());
                Main.setCurrentDir(fileDialogHelper.selectedFile.getParentFile());

                PluginTab tab = (PluginTab) frame.tabs.getSelectedComponent();
                if (tab == frame.symbolicSimulatorTab) {
                    EventQueue.invokeLater(frame.updateRunnable);
                } else {
                    if (tab == frame.concreteSimulatorTab) {
                        // The concrete simulator's Gantt pane is reset before its refresh is
                        // queued.
                        frame.concreteSimulatorTab.ganttPane.reset();
                        EventQueue.invokeLater(frame.updateRunnable);
                    } else {
                        if (tab == frame.testCasesPanel) {
                            EventQueue.invokeLater(frame.updateRunnable);
                        }

                    }
                }
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            Main.errorDialog.show(e.getMessage());
        }
    }
}
