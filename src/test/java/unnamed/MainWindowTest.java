/*
 * Drives one shared main window through its own actions on the event thread, checking menus,
 * title, undo, zoom, label options, preferences and plugin loading. The frame is built once with
 * fresh option sets, and a 50 ms timer polls for newly shown dialogs. Each such dialog goes to the
 * next queued answer, or, if none is queued, its title is recorded and it is disposed. Before each
 * test the editor tab is selected, a new system is started and the answer queue and unexpected
 * list are emptied, so answers must be queued before the action that opens their dialog. Helpers
 * run steps synchronously on the event thread, find components by type and build answers that pick
 * files or press buttons by their text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.Main;
import com.talvitec.gui.MainOptions;
import com.talvitec.gui.OSLCOptions;
import com.talvitec.gui.ViewOptions;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Template;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window's menus, title, tabs and plugins, driven through the frame's own actions. */
class MainWindowTest {
    /**
     * The one window every test shares; built in window() and disposed in close(), so each test
     * starts from whatever fresh() resets.
     */
    static SystemInspector frame;
    // Answers for the modal dialogs, taken in order; a dialog nobody expects is closed and noted.
    static final Deque<Consumer<JDialog>> answers = new ArrayDeque<>();
    /**
     * Dialogs already handed to an answer, compared by identity, so a dialog that stays open over
     * several timer ticks is answered on its first tick only.
     */
    static final Set<Window> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Titles of dialogs that showed with no answer queued; tests assert it is empty to catch
     * questions they did not expect.
     */
    static final List<String> unexpected = new ArrayList<>();
    /**
     * Fires on the event thread every 50 ms from window() until close() stops it.
     */
    static Timer answering;
    /**
     * A new folder per test; fresh() makes it the current directory so choosers and saves start
     * there.
     */
    @TempDir
    Path dir;

    // The option sets Main.main makes before it builds the window.
    static void options() {
        Main.mainOptions = new MainOptions();
        Main.editorOptions = new ViewOptions("editor");
        Main.displayOptions = new ViewOptions("display");
        Main.oslcRequirementOptions = new OSLCOptions("oslcRequirements");
        Main.oslcModelOptions = new OSLCOptions("oslcModels");
        Main.oslcSuiteOptions = new OSLCOptions("oslcSuite");
        Main.oslcUploadOptions = new OSLCOptions("oslcUpload");
    }

    /**
     * Builds the frame and the shared message and choice dialogs on the event thread, with the
     * frame as their owner, then starts the answering timer.
     */
    @BeforeAll
    static void window() throws Exception {
        options();
        SwingUtilities.invokeAndWait(() -> {
            frame = new SystemInspector();
            Main.errorDialog = new MessageDialog(frame, "Error", JOptionPane.ERROR_MESSAGE);
            Main.warningDialog = new MessageDialog(frame, "Warning", JOptionPane.WARNING_MESSAGE);
            Main.choiceDialog = new ChoiceDialog(frame, "Choose");
            // A Swing Timer fires on the event thread, and a modal dialog opened inside an action
            // runs a nested event loop that keeps dispatching these ticks, so the timer can answer
            // a dialog while the action that opened it waits.
            answering = new Timer(50, e -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && seen.add(w)) {
                        // The oldest queued answer, or null once the queue is empty.
                        final Consumer<JDialog> answer = answers.poll();
                        if (answer != null)
                            answer.accept((JDialog) w);
                        else {
                            unexpected.add(((JDialog) w).getTitle());
                            w.dispose();
                        }
                    }
            });
            answering.start();
        });
    }

    /**
     * Stops the timer, disconnects the frame's engine and disposes the frame, all on the event
     * thread.
     */
    @AfterAll
    static void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            answering.stop();
            frame.engine.disconnect();
            frame.dispose();
        });
    }

    @BeforeEach
    void fresh() throws Exception {
        // Set before newSystem so anything the reset or the test saves or chooses starts in this
        // test's folder.
        Main.mainOptions.currentDir = dir.toFile();
        edt(() -> {
            // Switching tabs swaps view options and tools, so the editor tab is selected first to
            // give each test the editor's state.
            frame.tabs.setSelectedComponent(frame.editorTab);
            frame.newSystem();
        });
        // Emptied after the reset, so answers or dialog titles left by the previous test cannot
        // leak into this one.
        answers.clear();
        unexpected.clear();
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so steps can call methods that
     * declare them.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step synchronously on the event thread and rethrows a checked exception from it on
     * the calling thread; unchecked exceptions and assertion errors come out wrapped by
     * invokeAndWait instead.
     */
    static void edt(Step step) throws Exception {
        // One-slot array so the lambda can hand the caught exception back out.
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        SwingUtilities.invokeAndWait(() -> { }); // let queued follow-ups (e.g. after saving) run
        if (failure[0] != null)
            throw failure[0];
    }

    /**
     * Fires an action as a menu would, with the frame as source and the given command string,
     * which some actions read, such as a zoom level of "2.0" or "true" and "false" for showing all
     * labels.
     */
    static void press(javax.swing.Action action, String command) throws Exception {
        edt(() -> action.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, command)));
    }

    /**
     * Depth-first search that returns the first component of the type, testing each child before
     * descending into it, and null when none matches; a chooser inside a panel inside the content
     * pane is found through the panel.
     */
    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                final T t = find((Container) child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /**
     * Answer for a file chooser dialog: selects the file, or keeps the chooser's own selection
     * when file is null, then approves as the Open or Save button would.
     */
    static Consumer<JDialog> choose(File file) {
        return d -> {
            final JFileChooser chooser = find(d.getContentPane(), JFileChooser.class);
            if (file != null)
                chooser.setSelectedFile(file);
            chooser.approveSelection();
        };
    }

    /**
     * Answer that clicks the first button, in depth-first order, whose text equals the given text;
     * if no button matches, the dialog is just disposed.
     */
    static Consumer<JDialog> button(String text) {
        return d -> {
            for (AbstractButton b : buttons(d.getContentPane(), new ArrayList<>()))
                if (text.equals(b.getText())) {
                    b.doClick();
                    return;
                }
            d.dispose();
        };
    }

    /**
     * Collects every button in the tree into the given list and returns it; buttons are containers
     * too, so their children are searched as well.
     */
    static List<AbstractButton> buttons(Container c, List<AbstractButton> into) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton)
                into.add((AbstractButton) child);
            if (child instanceof Container)
                buttons((Container) child, into);
        }
        return into;
    }

    /**
     * The document the frame currently holds; new and open replace it, so tests call this again
     * after each such action.
     */
    static Document doc() {
        return (Document) frame.documentHolder.value;
    }

    /**
     * Writes a small model with one global declaration, two templates P and Q and a system that
     * instantiates only P, and returns the file.
     */
    static File model(Path dir, String name) throws Exception {
        final File f = dir.resolve(name).toFile();
        Files.writeString(f.toPath(), "<nta><declaration>int a;</declaration><template><name>P</name>"
                + "<location id='l0' x='0' y='0'/><init ref='l0'/></template>"
                + "<template><name>Q</name><location id='q0' x='0' y='0'/><init ref='q0'/></template>"
                + "<system>system P;</system></nta>");
        return f;
    }

    /**
     * Loading by URL sets the title from the file name and records the file under the #file
     * property.
     */
    @Test
    void startWithAModelShowsItsNameAndFile() throws Exception {
        final File f = model(dir, "m.xml");
        edt(() -> frame.loadSystem(f.toURI().toURL()));
        assertEquals("m.xml - TALVITEC", frame.getTitle());
        // Both sides are made absolute so the check does not depend on how the loader built the
        // stored path.
        assertEquals(f.getAbsoluteFile(), ((File) doc().getPropertyValue("#file")).getAbsoluteFile());
    }

    @Test
    void openEditSaveAsNewAndOpenAgainShowsTheEdit() throws Exception {
        final File f = model(dir, "m.xml");
        final File copy = dir.resolve("copy.xml").toFile();
        // Three choosers in turn: the file to open, the Save As target, and the copy reopened
        // after New.
        answers.add(choose(f));
        press(frame.openSystemAction, null);
        assertEquals("int a;", doc().getPropertyValue("declaration"));
        edt(() -> doc().setProperty("declaration", "int edited;"));
        answers.add(choose(copy));
        press(frame.saveSystemAsAction, null);
        assertTrue(copy.isFile());
        press(frame.newSystemAction, null); // saved, so no question
        // A new system has no file of its own.
        assertNull(doc().getPropertyValue("#file"));
        answers.add(choose(copy));
        press(frame.openSystemAction, null);
        assertEquals("int edited;", doc().getPropertyValue("declaration"));
        assertEquals("copy.xml - TALVITEC", frame.getTitle());
        // No dialog showed besides the three choosers.
        assertEquals(List.of(), unexpected);
    }

    @Test
    void newAsksAboutUnsavedChangesAndAfterSavingThemKeepsTheOldFile() throws Exception {
        final File f = model(dir, "m.xml");
        edt(() -> frame.loadSystem(f.toURI().toURL()));
        edt(() -> doc().setProperty("declaration", "int edited;"));
        // Cancel on the unsaved-changes question leaves the edited document in place.
        answers.add(button("Cancel"));
        press(frame.newSystemAction, null);
        assertEquals("int edited;", doc().getPropertyValue("declaration"));
        // Save writes the edits back to the loaded file before the new system replaces the
        // document.
        answers.add(button("Save"));
        press(frame.newSystemAction, null);
        assertNull(doc().getPropertyValue("#file"));
        assertEquals("TALVITEC", frame.getTitle());
        assertTrue(Files.readString(f.toPath()).contains("int edited;"));
    }

    @Test
    void convertWritesTheChosenModelInTheTextualForm() throws Exception {
        final File xta = dir.resolve("converted.xta").toFile();
        // Convert asks twice, first for the model to read and then for the textual file to write.
        answers.add(choose(model(dir, "m.xml")));
        answers.add(choose(xta));
        press(frame.convertAction, null);
        // Q is written although the system line uses only P, so every template appears in the
        // output.
        assertTrue(Files.readString(xta.toPath()).contains("process Q("));
    }

    @Test
    void queriesExportClearAndImportBack() throws Exception {
        final Path in = dir.resolve("in.q"), out = dir.resolve("out.q");
        // Two queries separated by a blank line, the first with a comment that import gives back
        // without its markers.
        Files.writeString(in, "/* first */\nE<> P.l0\n\nA[] not deadlock\n");
        edt(() -> frame.queriesTab.loadQueries(in.toUri().toURL()));
        answers.add(choose(out.toFile()));
        press(frame.exportQueriesAction, null);
        // New queries asks about the current list; Don't Save discards it without writing.
        answers.add(button("Don't Save"));
        press(frame.newQueriesAction, null);
        assertTrue(frame.queriesTab.queryModel.queries.isBlank());
        answers.add(choose(out.toFile()));
        press(frame.importQueriesAction, null);
        final List<String> formulas = new ArrayList<>();
        for (com.talvitec.model.core2.Query q : frame.queriesTab.queryModel.queries)
            formulas.add(q.getFormula());
        assertEquals(List.of("E<> P.l0", "A[] not deadlock"), formulas);
        assertEquals("first", frame.queriesTab.queryModel.queries.get(0).getComment());
        // A query file that cannot be read clears the list as one step that Undo takes back.
        answers.add(button("OK"));
        // none.q is never written, so reading it fails and raises the error that OK closes.
        edt(() -> frame.queriesTab.loadQueries(dir.resolve("none.q").toUri().toURL()));
        assertEquals(0, frame.queriesTab.queryModel.getSize());
        edt(() -> frame.queriesTab.getCommandManager().undo());
        assertEquals(2, frame.queriesTab.queryModel.getSize());
        assertEquals(List.of(), unexpected);
    }

    @Test
    void exitWithUnsavedChangesAndCancelKeepsTheWindow() throws Exception {
        edt(() -> doc().setProperty("declaration", "int unsaved;"));
        answers.add(button("Cancel"));
        // Cancel on the unsaved question stops the exit, so the frame stays displayable.
        press(frame.exitAction, null);
        assertTrue(frame.isDisplayable());
        assertEquals(List.of(), unexpected);
    }

    @Test
    void importTemplateTakesTheChosenOneAndUndoRemovesIt() throws Exception {
        final File f = model(dir, "other.xml");
        answers.add(choose(f));
        // In the template list of the chosen file, index 1 is the one named Q, which the asserts
        // below check.
        answers.add(d -> {
            final javax.swing.JList<?> list = find(d.getContentPane(), javax.swing.JList.class);
            list.setSelectedIndex(1);
            button("OK").accept(d);
        });
        press(frame.importTemplateAction, null);
        assertNotNull(doc().findTemplate("Q"));
        assertNull(doc().findTemplate("P"));
        // The whole import is one command, so one undo removes it.
        press(frame.undoAction, null);
        assertNull(doc().findTemplate("Q"));
    }

    @Test
    void undoRedoFollowTheCommandsAndHighlightTheChange() throws Exception {
        assertFalse(frame.undoAction.isEnabled());
        // The new system already holds a template named Template, so the added one is named
        // Template1.
        press(frame.addTemplateAction, null);
        final Template added = (Template) doc().findTemplate("Template1");
        assertTrue(frame.undoAction.isEnabled());
        press(frame.undoAction, null);
        assertNull(doc().findTemplate("Template1"));
        assertTrue(frame.redoAction.isEnabled());
        press(frame.redoAction, null);
        // Redo puts back the same object, not a copy, and selects it in the editor.
        assertSame(added, doc().findTemplate("Template1"));
        assertSame(added, frame.editorTab.getSelectedTemplate());
    }

    @Test
    void zoomActionsWorkOnTheSelectedTab() throws Exception {
        // Shows the new system's template in the editor so the zoom actions work on its canvas.
        edt(() -> frame.editorTab.selection.setValue(doc().findTemplate("Template")));
        assertTrue(frame.zoomToAction.isEnabled());
        press(frame.zoomToAction, "2.0");
        assertEquals(2.0, frame.editorTab.canvas.zoom, 1e-9);
        // From 2.0, zoom in gives 2.5 and zoom out returns to 2.0, so each step here is 0.5.
        press(frame.zoomInAction, null);
        assertEquals(2.5, frame.editorTab.canvas.zoom, 1e-9);
        press(frame.zoomOutAction, null);
        assertEquals(2.0, frame.editorTab.canvas.zoom, 1e-9);
    }

    @Test
    void exportTemplatePictureWritesTheShownTemplateAndRemembersTheFolder() throws Exception {
        edt(() -> frame.editorTab.selection.setValue(doc().findTemplate("Template")));
        // A subfolder, so the remembered export folder differs from the test folder and the check
        // below means something.
        final File out = Files.createDirectories(dir.resolve("pictures")).resolve("t.eps").toFile();
        answers.add(choose(out));
        press(frame.saveTemplateToPostScriptAction, null);
        final String eps = Files.readString(out.toPath());
        // Encapsulated PostScript whose title is the template's name.
        assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0") && eps.contains("%%Title: Template\n"), eps);
        assertEquals(out.getParentFile(), Main.getExportDir());
        assertTrue(unexpected.isEmpty(), unexpected.toString());
    }

    @Test
    void labelItemsSetTheEditorViewOptions() throws Exception {
        // doClick flips the item; the option must follow whatever state results.
        edt(() -> frame.showGuardItem.doClick());
        assertEquals(frame.showGuardItem.isSelected(), Main.editorOptions.showGuardLabels);
        // The command string sets every label item and its option to that state.
        press(frame.showAllLabelsAction, "false");
        assertFalse(frame.showCommentsItem.isSelected());
        assertFalse(Main.editorOptions.showCommentsLabels);
        press(frame.showAllLabelsAction, "true");
        assertTrue(frame.showGuardItem.isSelected());
        assertTrue(Main.editorOptions.showGuardLabels);
    }

    @Test
    void switchingTabsSwapsViewOptionsAndTools() throws Exception {
        // Different values in the two option sets, so the menu shows which set is active.
        Main.displayOptions.showGuardLabels = false;
        Main.editorOptions.showGuardLabels = true;
        edt(() -> frame.tabs.setSelectedComponent(frame.queriesTab));
        assertFalse(frame.showGuardItem.isSelected());
        assertFalse(frame.locationToolAction.isEnabled());
        // The queries tab brings its own command manager, which the frame's undo and redo then
        // use.
        assertSame(frame.queriesTab.getCommandManager(), frame.commandManager);
        edt(() -> frame.tabs.setSelectedComponent(frame.editorTab));
        assertTrue(frame.showGuardItem.isSelected());
        assertTrue(frame.locationToolAction.isEnabled());
        // Restores the display option this test changed, since the option objects are shared with
        // later tests.
        Main.displayOptions.showGuardLabels = true;
    }

    @Test
    void preferencesAreStoredForTheNextStart() throws Exception {
        final String theme = Main.mainOptions.theme;
        final boolean overlaps = Main.mainOptions.checkOverlaps;
        try {
            answers.add(d -> {
                final javax.swing.JComboBox<?> themes = find(d.getContentPane(), javax.swing.JComboBox.class);
                // Index 2 of the theme box, which the assert below expects to be stored as
                // FLATLAF.
                themes.setSelectedIndex(2);
                for (AbstractButton b : buttons(d.getContentPane(), new ArrayList<>()))
                    if (b.getText().equals(SystemInspector.resourceBundle.getString("pref_checkOverlaps")))
                        b.setSelected(!overlaps);
                button("OK").accept(d);
            });
            press(frame.preferencesAction, null);
            // A new MainOptions reads back what was stored, so the check covers saving and not
            // just the values in memory.
            final MainOptions stored = new MainOptions();
            assertEquals("FLATLAF", stored.theme);
            assertEquals(!overlaps, stored.checkOverlaps);
        } finally {
            // Stores the earlier values back so later runs start with them.
            Main.mainOptions.theme = theme;
            Main.mainOptions.checkOverlaps = overlaps;
            Main.mainOptions.save();
        }
    }

    @Test
    void aboutShowsTheReleaseText() throws Exception {
        final String[] shown = new String[1];
        // Records the dialog's title and closes it with OK.
        answers.add(d -> {
            shown[0] = d.getTitle();
            button("OK").accept(d);
        });
        press(frame.aboutAction, null);
        assertEquals("About TALVITEC", shown[0]);
    }

    // A plugin class compiled here into a jar whose manifest names it becomes a tab placed by its
    // priority (before the symbolic simulator, priority 200).
    @Test
    void pluginJarBecomesATabByPriority() throws Exception {
        // Source of a plugin with one workspace titled Demo with priority 100.
        final Path src = dir.resolve("src/p/Demo.java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, "package p;\n"
                + "public class Demo implements com.talvitec.plugin.Plugin {\n"
                + "  public Demo(com.talvitec.plugin.Registry r) {}\n"
                + "  public com.talvitec.plugin.PluginWorkspace[] getWorkspaces() {\n"
                + "    return new com.talvitec.plugin.PluginWorkspace[] { new com.talvitec.plugin.PluginWorkspace() {\n"
                + "      public String getTitle() { return \"Demo\"; }\n"
                + "      public javax.swing.Icon getIcon() { return null; }\n"
                + "      public String getTitleToolTip() { return \"demo tip\"; }\n"
                + "      public java.awt.Component getComponent() { return new javax.swing.JLabel(\"demo\"); }\n"
                + "      public int getPriority() { return 100; } } };\n"
                + "  }\n}\n");
        final Path classes = dir.resolve("classes");
        Files.createDirectories(classes);
        // Compiles against the folder or jar holding the plugin interfaces; run returns 0 on
        // success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", new File(com.talvitec.plugin.Plugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(), "-d", classes.toString(), src.toString()));
        final Path plugins = dir.resolve("app/plugins");
        Files.createDirectories(plugins);
        final Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The manifest attribute names the class to load as the plugin.
        manifest.getMainAttributes().putValue("Talvitec-Plugin", "p.Demo");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(plugins.resolve("demo.jar").toFile()), manifest)) {
            // The anonymous workspace class compiles to Demo$1, so both class files must go into
            // the jar.
            for (String name : new String[] { "p/Demo.class", "p/Demo$1.class" }) {
                jar.putNextEntry(new JarEntry(name));
                jar.write(Files.readAllBytes(classes.resolve(name)));
                jar.closeEntry();
            }
        }
        // loadPlugins is private, so it is called by reflection with the application folder, whose
        // plugins subfolder holds the jar.
        final Method load = SystemInspector.class.getDeclaredMethod("loadPlugins", File.class);
        load.setAccessible(true);
        final int before = frame.tabs.getTabCount();
        try {
            edt(() -> load.invoke(frame, dir.resolve("app").toFile()));
            assertEquals(before + 1, frame.tabs.getTabCount());
            final int index = frame.tabs.indexOfTab("Demo");
            // Priority 100 places Demo directly before the simulator tab.
            assertEquals(frame.tabs.indexOfComponent(frame.symbolicSimulatorTab), index + 1);
            assertEquals("demo tip", frame.tabs.getToolTipTextAt(index));
            assertEquals(100, ((TabComponent) frame.tabs.getComponentAt(index)).getTabPriority());
        } finally {
            // Removes the tab even when an assert failed, so later tests see the usual tab count.
            edt(() -> {
                final int index = frame.tabs.indexOfTab("Demo");
                if (index >= 0)
                    frame.tabs.removeTabAt(index);
            });
        }
    }
}
