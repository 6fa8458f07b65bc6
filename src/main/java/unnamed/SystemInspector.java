/*
 * Runs the main window of a model editor and simulator, keeping the edited Document in
 * documentHolder and the system built from it in systemHolder. Editor, symbolic simulator,
 * concrete simulator and query tabs, plus any plugin tabs, share a tabbed pane, and most menu and
 * toolbar actions are read from those tabs. Loading goes through a prototype created here, while
 * saving, checking and building work on a clone handed to the engine, whose results are posted
 * back on the event thread. Server availability decides which tabs, options and syntax checks are
 * enabled, and undo and redo follow the command manager of the selected tab. The constructor must
 * run in a fixed order because the UI builder assigns the component fields and engine is set late.
 */
package unnamed;

import com.talvitec.engine.Engine;
import com.talvitec.engine.EngineException;
import com.talvitec.gui.Main;
import com.talvitec.gui.ViewOptions;
import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.CommandListener;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.core2.PrototypeDocument;
import com.talvitec.model.core2.Query;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.plugin.Plugin;
import com.talvitec.plugin.PluginWorkspace;
import com.talvitec.plugin.Registry;

import java.awt.Component;
import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeListener;

import org.talvitec.oslc.am.TalvitecModel;
import org.talvitec.oslc.qm.TalvitecSuite;

/**
 * Each string matches the name of a component field declared in this class, so renaming one of
 * those fields means renaming its entry here too.
 */
@ComponentNames( {
    "insertLscTemplateMenuItem",
    "showSelectionItem",
    "showGuardItem",
    "showSyncItem",
    "showUpdateItem",
    "showInvariantItem",
    "showExponentialRateItem",
    "showProbabilityItem",
    "showCommentsItem",
    "showGridItem",
    "snapToGridItem",
    "markVisited",
    "showCoverage",
    "oslcMenu",
    "toolsMenu",
    "toolsMenu_CheckSyntax",
    "optionsMenu",
    "serverMenu",
    "serverConnectionsList",
    "serverConnectionsGroup",
    "selectButton",
    "branchPointToolButton",
    "instanceLineToolButton",
    "messageToolButton",
    "updateToolButton",
    "conditionToolButton",
    "prechartToolButton",
    "previewBuildInfo",
    "tabs"
} )
public final class SystemInspector extends JFrame implements CommandListener {
    // Every clone made by getCloneOfDocument shares this one prototype. It is a plain
    // PrototypeDocument, without the tree captions, the "<Untitled>" default and the "#name"
    // listener that createPrototype puts on loaded documents.
    private static PrototypeDocument defaultPrototype = new PrototypeDocument();

    // Handed to plugin classes that have a constructor taking a Registry; see loadPlugins.
    private final Registry pluginRegistry = new PluginRegistry();
    // documentHolder holds the Document being edited. systemHolder holds the system built from it,
    // which setServerAvailable casts and reads. systemHolder is set to null by loadSystem and
    // newSystem, and filled again only when a build succeeds.
    final DocumentHolder documentHolder = new DocumentHolder();
    public final DocumentHolder systemHolder = new DocumentHolder();
    // Collects problems reported while loading (loadDocument) and option warnings (applyOptions).
    // buildSystem copies and clears the list, so these problems are reported along with the next
    // build's results.
    final List problems = new ArrayList();
    // Field initializers run in textual order, so editorTab has to be declared before the action
    // fields below that read their values from it; otherwise those fields would be read from a
    // null reference.
    public final EditorTab editorTab = new EditorTab(this, this.documentHolder);
    public AbstractAction gridOnAction = this.editorTab.gridOnAction, snapAction = this.editorTab.snapAction,
            coarserAction = this.editorTab.coarserAction, tighterAction = this.editorTab.tighterAction;
    public AbstractAction snapifyAction = this.editorTab.snapifyAction;
    public final AbstractAction selectToolAction = this.editorTab.selectToolAction;
    public final AbstractAction transitionToolAction = this.editorTab.transitionToolAction;
    public final AbstractAction locationToolAction = this.editorTab.locationToolAction;
    public final AbstractAction branchPointToolAction = this.editorTab.branchPointToolAction;
    public final AbstractAction nailToolAction = this.editorTab.nailToolAction;
    public AbstractAction saveTemplateToPostScriptAction = this.editorTab.saveTemplateToPostScriptAction;
    public final AbstractAction instanceLineToolAction = this.editorTab.instanceLineToolAction;
    public final AbstractAction prechartToolAction = this.editorTab.prechartToolAction;
    public final AbstractAction messageToolAction = this.editorTab.messageToolAction;
    public final AbstractAction conditionToolAction = this.editorTab.conditionToolAction;
    public final AbstractAction updateToolAction = this.editorTab.updateToolAction;
    public AbstractAction convertAction = new ConvertAction(this);
    public AbstractAction checkSyntaxAction = new CheckSyntaxAction(this);
    public final AbstractAction addTemplateAction = new NewTemplateAction(this);
    public final AbstractAction deleteTemplateAction = new DeleteTemplateAction(this);
    public final AbstractAction addLscTemplateAction = new AddLscTemplateAction(this);
    public final AbstractAction viewProcessesAction = new ViewProcessesAction(this);
    public final AbstractAction viewVariablesAction = new ViewVariablesAction(this);
    // Has to come before selectAllAction, which is read from it during initialization.
    private final ActionFactory actionFactory = ActionFactory.getInstance();
    public final Action selectAllAction = this.actionFactory.selectAllAction;
    // Declared before testCasesPanel, which receives it as a constructor argument, and before the
    // simulator actions read from it below.
    public final SymbolicSimulatorPanel symbolicSimulatorTab = new SymbolicSimulatorPanel(this, this.systemHolder);
    final CoveragePanel testCasesPanel = new CoveragePanel(this, this.documentHolder, this.systemHolder, this.symbolicSimulatorTab);
    public AbstractAction viewFullDBMAction = this.symbolicSimulatorTab.viewFullDBMAction,
            markVisitedAction = this.symbolicSimulatorTab.markVisitedAction, coverageAction = this.symbolicSimulatorTab.showCoverageAction;
    public final SimulatorPanel concreteSimulatorTab = new SimulatorPanel(this, this.systemHolder);
    public AbstractAction showGanttAction = this.concreteSimulatorTab.showGanttAction;
    public final QueryPanel queriesTab = new QueryPanel(this, this.documentHolder);
    public AbstractAction newQueriesAction = this.queriesTab.newQueriesAction,
            importQueriesAction = this.queriesTab.importQueriesAction;
    public AbstractAction exportQueriesAction = this.queriesTab.exportQueriesAction,
            plotsAction = this.queriesTab.plotsAction;
    private final FileDialogHelper systemFileChooser;
    final FileDialogHelper loadFileChooser;
    private JPanel previewBuildInfo;
    public final AbstractAction importTemplateAction = new ImportTemplateAction(this);
    public final Engine engine;
    public final ResultStore resultStore;
    // Orders elements by x and then by y, both ascending. For example, (3,5) against (3,7) gives
    // -1, (4,0) against (3,9) gives 1, and two elements at the same point give 0.
    final Comparator elementComparator = (Comparator<Element>) (element, element1) -> {
        final int x = element.getX();
        final int x1 = element1.getX();
        if (x < x1)
            return -1;
        if (x == x1) {
            final int y = element.getY();
            final int y1 = element1.getY();
            if (y < y1)
                return -1;
            if (y == y1)
                return 0;
            return 1;
        }
        return 1;
    };
    public Action cutAction = ActionFactory.getCutAction();
    public Action copyAction = ActionFactory.getCopyAction();
    public Action pasteAction = ActionFactory.getPasteAction();
    public Action deleteAction = this.actionFactory.deleteAction;
    private JCheckBoxMenuItem showGridItem;
    private JCheckBoxMenuItem snapToGridItem;
    JCheckBoxMenuItem showGuardItem;
    JCheckBoxMenuItem showSelectionItem;
    JCheckBoxMenuItem showSyncItem;
    JCheckBoxMenuItem showUpdateItem;
    JCheckBoxMenuItem showInvariantItem;
    JCheckBoxMenuItem showExponentialRateItem;
    JCheckBoxMenuItem showProbabilityItem;
    JCheckBoxMenuItem showCommentsItem;
    public JCheckBoxMenuItem markVisited;
    public JMenuItem showCoverage;
    public AbstractAction helpAction = new HelpAction(), aboutAction = new AboutAction(this);
    public AbstractAction preferencesAction = new PreferencesAction(this);
    public AbstractAction oslcSetupAction = new OslcSetupAction(this);
    public AbstractAction oslcRequirementsAction = new OslcRequirementsAction(this);
    private JMenuItem insertLscTemplateMenuItem;
    private JToggleButton selectButton;
    private JToggleButton branchPointToolButton;
    private JToggleButton instanceLineToolButton;
    private JToggleButton messageToolButton;
    private JToggleButton updateToolButton;
    private JToggleButton conditionToolButton;
    private JToggleButton prechartToolButton;
    private JMenu oslcMenu;
    private JMenu toolsMenu;
    private JMenuItem toolsMenu_CheckSyntax;
    private JMenu optionsMenu;
    private JMenu serverMenu;
    private ButtonGroup serverConnectionsGroup;
    private JMenu serverConnectionsList;
    private AbstractAction connectionAction = new ConnectionAction(this);
    // The command manager of the currently selected tab, or null when that tab has none.
    // onTabChanged swaps it, and updateUndoRedo reads it.
    CommandManager commandManager;
    public final AbstractAction undoAction = new UndoAction(this);
    public final AbstractAction redoAction = new RedoAction(this);
    // savedVersion and savedQueryVersion record the document and query list versions as of the
    // last load or save. confirmDiscardChanges compares against them to detect unsaved edits.
    private String savedVersion;
    private int savedQueryVersion;
    public AbstractAction saveSystemAction = new SaveSystemAction(this);
    public AbstractAction saveSystemAsAction = new SaveSystemAsAction(this);
    // The document version that was last built into systemHolder. loadDocument resets it to null,
    // which makes needsUpdate rebuild without asking. newSystem sets it to savedVersion, so the
    // first rebuild after edits asks for confirmation first.
    private String lastSyncedVersion;
    public AbstractAction loadFromEditorAction = new LoadFromEditorAction(this);
    // Submits a BuildTask through submitUpdate when needsUpdate agrees. Otherwise it submits a
    // ConnectTask, so either way exactly one engine task follows each run.
    final Runnable updateRunnable = () -> {
        // alias of this: the engine field is still unassigned while field initializers run
        final SystemInspector inspector = this;
        if (inspector.needsUpdate()) {
            inspector.submitUpdate();
            return;
        }
        inspector.engine.submit(new ConnectTask(inspector));
    };
    JTabbedPane tabs;
    public AbstractAction exitAction = new ExitAction(this);
    public final AbstractAction zoomToFitAction = new ZoomToFitAction(this);
    public final AbstractAction zoomToAction = new ZoomValueAction(this);
    public final AbstractAction zoomInAction = new ZoomInAction(this);
    public final AbstractAction zoomOutAction = new ZoomOutAction(this);
    final PropertyChangeListener zoomPropertyListener = new ZoomPropertyListener(this);
    private EventListener documentNameListener = new TitleUpdateListener(this);
    // Loaded during class initialization; if the bundle is missing, the class fails to initialize.
    // unsupportedOptionMessage below depends on this static field being declared above it.
    static final ResourceBundle resourceBundle = ResourceBundle
            .getBundle("locale.SystemInspector");
    public AbstractAction showLabelsAction = new ToggleItemAction(this);
    public AbstractAction showAllLabelsAction = new ShowHideAllAction(this);
    // Stays null until the constructor wraps optionsMenu's popup in it. applyOptions calls it
    // without a null check.
    EngineOptionsMenu optionsMenuHelper = null;
    private static final String unsupportedOptionMessage = resourceBundle
            .getString("unsupported_option");
    private final PropertyChangeListener documentChangeListener = new DocumentChangeListener(this);
    // Starts false and is changed only through setServerAvailable, which also enables or disables
    // the tabs and menus that depend on it.
    boolean serverAvailable = false;
    private final ChangeListener tabChangeListener = new TabChangeListener(this);
    public AbstractAction newSystemAction = new NewSystemAction(this);
    public AbstractAction openSystemAction = new OpenSystemAction(this);
    public AbstractAction configureConnectionsAction = new ConfigureConnectionsAction(this);
    final ConnectionListener modelConnectionListener = new ModelConnectionListener(this);
    private ConnectionListener suiteConnectionListener = new SuiteConnectionListener(this);
    // Both windows receive connection listener fields, so modelConnectionListener and
    // suiteConnectionListener have to be declared above these lines.
    final OslcResourceBrowser oslcModelWindow = new OslcResourceBrowser(this, resourceBundle.getString("si_mb_oslc_model"), TalvitecModel.class, Main.oslcModelOptions, this.modelConnectionListener);
    final OslcResourceBrowser oslcSuiteWindow = new OslcResourceBrowser(this, resourceBundle.getString("si_mb_oslc_suite"), TalvitecSuite.class, Main.oslcSuiteOptions, this.suiteConnectionListener);
    // The suite picked in the suite window, where uploaded test cases go; null until one is picked.
    org.talvitec.oslc.AuthoredVersionedResource oslcSuite;
    public AbstractAction oslcModelAction = new OslcModelAction(this);
    public AbstractAction oslcSuiteAction = new OslcSuiteAction(this);

    // Order matters here. UiBuilder assigns the component fields listed in
    // @ComponentNames, so none of them may be used before it runs. engine is assigned late, so
    // code that runs earlier must not reach it.
    public SystemInspector() {
        // Registered before anything can set systemHolder, so SystemChangeListener sees every
        // built system, including the very first one.
        this.systemHolder.addListener(new SystemChangeListener(this));

        this.setIconImage(ImageLoader.load("com/talvitec/resource/svg/talvitec.svg"));
        new UiBuilder(this).insert("xml/SystemInspector.xml", this);
        // The built-in tabs are added in this order, so the editor tab sits at index 0. Plugin
        // tabs are inserted among them later by priority, which is why this has to happen before
        // loadPlugins.
        for (final TabComponent tabComponent : new TabComponent[] { this.editorTab, this.symbolicSimulatorTab, this.concreteSimulatorTab, this.queriesTab })
            this.tabs.addTab(tabComponent.getTabName(), tabComponent.getTabIcon(), tabComponent, tabComponent.getTabTooltip());

        this.toolsMenu.add(new ToolsMenuItem(this, this.testCasesPanel));
        // The menu is shown and enabled only when the flag is set and UiBuilder actually produced
        // the component. Otherwise it is left in whatever state the layout gave it.
        if (Main.EXTRA_FEATURES && this.oslcMenu != null) {
            this.oslcMenu.setVisible(true);
            this.oslcMenu.setEnabled(true);
        }
        // The options menu starts disabled. setServerAvailable and applyOptions enable it once the
        // engine can accept option settings.
        this.optionsMenuHelper = new EngineOptionsMenu(this.optionsMenu.getPopupMenu());
        this.optionsMenuHelper.component = this;
        this.optionsMenu.setEnabled(false);
        // Plugins are loaded from the "plugins" folder inside the application directory. A plugin
        // that fails to load is reported on standard error and does not stop the window from
        // opening.
        this.loadPlugins(Main.getAppDir());
        this.branchPointToolButton.setVisible(true);
        // Without LSC, the LSC tool buttons and the template menu item are removed from their
        // parents. The fields keep their references, and the actions behind them are still enabled
        // and disabled by the methods below.
        if (!Main.LSC) {
            this.instanceLineToolButton.getParent().remove(this.instanceLineToolButton);
            this.messageToolButton.getParent().remove(this.messageToolButton);
            this.updateToolButton.getParent().remove(this.updateToolButton);
            this.conditionToolButton.getParent().remove(this.conditionToolButton);
            this.prechartToolButton.getParent().remove(this.prechartToolButton);
            this.insertLscTemplateMenuItem.getParent().remove(this.insertLscTemplateMenuItem);
        }

        // Only copies the saved view flags into the check box items, which requires UiBuilder to
        // have assigned those items already.
        this.applyViewOptions(Main.editorOptions);
        this.tabs.addChangeListener(this.tabChangeListener);
        // The zoom listener keeps the zoom actions in step with later changes. The two calls below
        // set the starting state for the editor tab, which has just been activated.
        this.editorTab.addPropertyChangeListener(this.zoomPropertyListener);
        this.editorTab.activate();
        this.setZoomEnabled(this.editorTab.canZoom());
        this.setZoomToFitEnabled(this.editorTab.canZoomToFit());
        this.systemFileChooser = new FileDialogHelper(this);
        this.systemFileChooser.addFilter("ta,xta,xml", "TALVITEC System");
        this.loadFileChooser = new FileDialogHelper(this);
        this.loadFileChooser.addFilter("ta,xta,xml", "TALVITEC System");
        this.addWindowListener(new WindowCloseListener(this));
        // engine becomes non-null only from this point. Anything in this constructor that runs
        // before this line, such as actions or listeners fired during setup, cannot use it yet.
        this.engine = new SystemEngineListener(this);

        // Deferred until the constructor returns, so engine and the menu fields are assigned
        // before connections are set up. "Bundled" is the fallback when no default connection has
        // been stored.
        EventQueue.invokeLater( () -> {
            // The connection menu items are rebuilt first, so setConnection below has radio items
            // to select. connectEngine then runs against the connection that was just chosen.
            this.setupConnections(SimulationTracker.loadConnections());
            this.setConnection(Preferences.userRoot().node("/com/talvitec/gui/defaultconnection").get("name", "Bundled"));
            this.connectEngine();
        });

        this.resultStore = new ResultStore();

        // Registered after the UI and engine exist, so document change notifications never reach a
        // partly built window.
        this.documentHolder.addListener(this.documentChangeListener);

        if (Main.isPreviewBuild()) {
            this.previewBuildInfo.setVisible(true);
            this.previewBuildInfo.addMouseListener(new PreviewMouseListener());
        }
    }

    // Selects the named connection in the engine, stores the name as the user's default, marks the
    // matching radio item, and then calls tryConnect. The name is stored before any connection
    // attempt, so it is kept even if connecting fails.
    final void setConnection(final String name) {
        this.engine.selectConnection(name);

        final Preferences node = Preferences.userRoot()
                .node("/com/talvitec/gui/defaultconnection");
        node.put("name", name);
        try {
            // If sync throws BackingStoreException, the exception is dropped and the method goes
            // on to update the menu and connect.
            node.sync();
        }
        catch (BackingStoreException ex) {
        }

        // The cast relies on the list holding only JRadioButtonMenuItem entries, as
        // setupConnections builds it. An item is selected only when its text equals the name
        // exactly, so an unknown name leaves every item unselected.
        for (final Component component : this.serverConnectionsList.getMenuComponents()) {
            final JRadioButtonMenuItem menu = (JRadioButtonMenuItem) component;
            menu.setSelected(menu.getText().equals(name));
        }

        this.engine.tryConnect();
    }

    // The editor and queries tabs always stay enabled. The symbolic simulator tab needs the server and a
    // system that supports symbolic methods. A null system counts as symbolic. Every other tab
    // needs the server or offline support. A selected tab that becomes unusable is replaced by the
    // editor tab.
    public final void setServerAvailable(final boolean available) {
        this.serverAvailable = available;
        this.queriesTab.verifierAvailable = available;
        this.queriesTab.checkQueryAction.setEnabled(available);
        // Clearing the query tab's engine options when the server goes away means the query tab no
        // longer holds options for an engine that is gone.
        if (!available)
            this.queriesTab.setEngineOptions(null);
        this.optionsMenu.setEnabled(available);
        this.toolsMenu_CheckSyntax.setEnabled(available);
        if (available)
            this.editorTab.setStatusText("");
        else
            this.editorTab.setStatusText(SystemInspector.resourceBundle.getString("si_server_unavailable"));
        final TalvitecSystem system = (TalvitecSystem) this.systemHolder.value;
        // Only a loaded system whose supported methods lack symbolic counts as non-symbolic. With
        // no system, the symbolic tab depends only on the server.
        final boolean nonSymbolic = system != null && !system.getSupportedMethods().symbolic;

        this.tabs.setEnabledAt(this.tabs.indexOfComponent(this.symbolicSimulatorTab), this.serverAvailable && !nonSymbolic);

        final TabComponent selectedTabComponent = (TabComponent) this.tabs.getSelectedComponent();
        // This check runs before the symbolic check. For example, losing the server while a
        // concrete simulator tab that is not available offline is selected switches to the editor
        // tab before any tab is disabled.
        if (!available && selectedTabComponent != this.editorTab && selectedTabComponent != this.queriesTab && !selectedTabComponent.isAvailableOffline())
            this.tabs.setSelectedComponent(this.editorTab);
        if (nonSymbolic && this.tabs.getSelectedComponent() == this.symbolicSimulatorTab)
            this.tabs.setSelectedComponent(this.editorTab);

        // The loop also covers plugin tabs, and the cast assumes every tab is a TabComponent. The
        // three tabs skipped here are the ones handled above.
        for (int i = 0; i < this.tabs.getComponentCount(); ++i) {
            final TabComponent component;
            if ((component = (TabComponent) this.tabs.getComponentAt(i)) != this.editorTab && component != this.queriesTab && component != this.symbolicSimulatorTab)
                this.tabs.setEnabledAt(i, available || component.isAvailableOffline());
        }
    }

    // Only undo, redo and select all follow the enabled flag, and then only when a document
    // exists. The drawing tools and the template and LSC actions are disabled whatever the flag
    // says.
    public final void setDocumentActionsEnabled(final boolean enabled) {
        final Document document = this.getDocument();
        if (enabled && document != null) {
            this.updateUndoRedo(true);
            this.selectAllAction.setEnabled(true);
        }
        else {
            this.updateUndoRedo(false);
            this.selectAllAction.setEnabled(false);
        }
        this.setToolsEnabled(false);
        this.addTemplateAction.setEnabled(false);
        this.deleteTemplateAction.setEnabled(false);
        this.importTemplateAction.setEnabled(false);
        this.instanceLineToolAction.setEnabled(false);
        this.prechartToolAction.setEnabled(false);
        this.messageToolAction.setEnabled(false);
        this.conditionToolAction.setEnabled(false);
        this.updateToolAction.setEnabled(false);
        this.addLscTemplateAction.setEnabled(false);
        this.importTemplateAction.setEnabled(false);
    }

    public final void setAddTemplateEnabled(final boolean enabled) {
        this.addTemplateAction.setEnabled(enabled);
    }

    public final void setAddLscTemplateEnabled(final boolean enabled) {
        this.addLscTemplateAction.setEnabled(enabled);
    }

    public final void setToolsEnabled(final boolean enabled) {
        this.selectToolAction.setEnabled(enabled);
        this.locationToolAction.setEnabled(enabled);
        this.nailToolAction.setEnabled(enabled);
        this.transitionToolAction.setEnabled(enabled);
        this.branchPointToolAction.setEnabled(enabled);
    }

    // The enabled flag switches between two tool sets: when it is true the automaton tools are
    // enabled and the LSC tools disabled, and when it is false the reverse. Template add, delete
    // and import, and the LSC template action, are enabled in both cases.
    public final void setSystemActionsEnabled(final boolean enabled) {
        if (this.getDocument() != null) {
            this.updateUndoRedo(true);
            this.selectAllAction.setEnabled(true);
        }
        else {
            this.updateUndoRedo(false);
            this.selectAllAction.setEnabled(false);
        }
        // Clicking the select button, rather than only changing tool state, makes the toggle group
        // and the editor's active tool change together.
        if (!this.editorTab.getActiveTool().getToolId().equals("select-select-tool"))
            this.selectButton.doClick();
        this.setToolsEnabled(enabled);
        this.deleteTemplateAction.setEnabled(true);
        this.addTemplateAction.setEnabled(true);
        this.importTemplateAction.setEnabled(true);
        this.instanceLineToolAction.setEnabled(!enabled);
        this.prechartToolAction.setEnabled(!enabled);
        this.messageToolAction.setEnabled(!enabled);
        this.conditionToolAction.setEnabled(!enabled);
        this.updateToolAction.setEnabled(!enabled);
        this.addLscTemplateAction.setEnabled(true);
        this.branchPointToolAction.setEnabled(enabled);
    }

    // The engine's current connection name is read before resetConnections replaces the list, so
    // the same entry can be selected again afterwards. With no engine or no current connection,
    // "Bundled" is used.
    public final void setupConnections(final List connections) {
        if (this.engine == null)
            System.err.println("setupConnections: engine is null");
        final String selectedConnection = (this.engine == null || this.engine.getConnection() == null) ? "Bundled"
                : this.engine.getConnection().getName();
        this.engine.resetConnections(connections);

        if (this.serverConnectionsList == null)
            System.err.println("setupConnections: serverConnectionsList is null");

        // Items are taken out of the button group before removeAll, so the group does not keep
        // references to menu items that were discarded.
        for (int i = 0; i < this.serverConnectionsList.getItemCount(); ++i)
            this.serverConnectionsGroup.remove(this.serverConnectionsList.getItem(i));

        this.serverConnectionsList.removeAll();

        boolean selected = false;
        for (final String name : (Set<String>) this.engine.getConnections().keySet()) {
            final JRadioButtonMenuItem item = new JRadioButtonMenuItem(name);
            item.setAction(this.connectionAction);
            item.setActionCommand(name);
            item.setText(name);
            item.setSelected(selected |= name.equals(selectedConnection));
            this.serverConnectionsList.add(item);
            this.serverConnectionsGroup.add(item);
        }
        // When no connection name matched the previous selection, the first entry is selected, so
        // a non-empty list always shows a choice.
        if (!selected && this.serverConnectionsList.getItemCount() > 0)
            this.serverConnectionsList.getItem(0).setSelected(true);
    }

    // A failed connect marks the server unavailable, which switches the window to its offline
    // state. Success does not call setServerAvailable here.
    private void connectEngine() {
        try {
            this.engine.connect();
        }
        catch (EngineException | IOException ex) {
            this.setServerAvailable(false);
        }
    }

    // Requires a loaded document, because doc.getSettings is called without a null check. Every
    // warning from the document and query settings ends up in problems, and the engine then
    // receives the document's settings.
    final void applyOptions() {
        final List warnings = new ArrayList();
        final Document doc = this.getDocument();

        EngineSettings docSettings = doc.getSettings();
        // A document without settings gets a new EngineSettings(null). It is validated first and
        // then stored under "settings", and "#settingsChanged" is set to null, which is the flag
        // confirmDiscardChanges looks at.
        if (docSettings == null) {
            docSettings = new EngineSettings(null);
            this.optionsMenuHelper.validateSettings(docSettings, warnings);
            doc.setProperty("settings", docSettings);
            doc.setProperty("#settingsChanged", null);
        }
        else
            this.optionsMenuHelper.validateSettings(docSettings, warnings);
        // Queries without their own settings are skipped. Only settings that are present are
        // validated, and they add to the same warnings list.
        for (final Iterator iterator = doc.getQueryList().iterator(); iterator.hasNext();) {
            final Query query = (Query) iterator.next();
            EngineSettings querySettings = query.getSettings();
            if (querySettings != null)
                this.optionsMenuHelper.validateSettings(querySettings, warnings);
        }

        // Each warning becomes a WARNING problem in the "options" category. For example, a warning
        // "x" becomes the localized unsupported-option text followed by ": x".
        for (final String warning : (List<String>) warnings) {
            this.problems.add(new Problem("WARNING", "options", SystemInspector.unsupportedOptionMessage + ": " + warning));
        }

        this.optionsMenu.setEnabled(true);
        try {
            // An EngineException is printed and shown in the error dialog. The options menu has
            // already been enabled by that point.
            if (this.getDocument() != null)
                this.engine.setOptionSettings(this.getDocument().getSettings());
        }
        catch (EngineException ex) {
            ex.printStackTrace(System.err);
            Main.errorDialog.showError(ex.getMessage());
        }
    }

    public final void applyViewOptions(final ViewOptions options) {
        this.showGridItem.setSelected(options.showGrid);
        this.snapToGridItem.setSelected(options.snapToGrid);
        this.showGuardItem.setSelected(options.showGuardLabels);
        this.showSelectionItem.setSelected(options.showSelectionLabels);
        this.showSyncItem.setSelected(options.showSyncLabels);
        this.showUpdateItem.setSelected(options.showUpdateLabels);
        this.showInvariantItem.setSelected(options.showInvariantLabels);
        this.showExponentialRateItem.setSelected(options.showExponentialRateLabels);
        this.showProbabilityItem.setSelected(options.showProbabilityLabels);
        this.showCommentsItem.setSelected(options.showCommentsLabels);
    }

    // Commits the editor's text, process, parameter, type and mode fields before reading the
    // holder, so every caller sees edits still pending in those fields. Returns null when no
    // document is loaded.
    public final Document getDocument() {
        final EditorTab et = editorTab;
        et.textEditor.commit();
        et.processField.commit();
        et.parameterField.commit();
        et.typeField.commit();
        et.modeField.commit();
        return (Document) this.documentHolder.value;
    }

    public final Document getCloneOfDocument() {
        try {
            // The clone gets the shared default prototype, so it is detached from the loaded
            // document's prototype and its "#name" listener. The engine tasks and file writes work
            // on this copy.
            Document doc = (Document) getDocument().clone();
            doc.setPrototype(defaultPrototype);
            return doc;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        catch (Exception ex) {
            System.err.println("getCloneOfDocument: "+ex.getMessage());
            throw ex;
        }
    }

    // Detaches from the old manager before attaching to the new one, so the old tab's commands no
    // longer update undo and redo. The cast requires the selected component to be a TabComponent.
    public final void onTabChanged() {
        if (this.commandManager != null) {
            this.commandManager.removeCommandListener(this);
            this.commandManager = null;
        }
        this.commandManager = ((TabComponent) this.tabs.getSelectedComponent()).getCommandManager();
        if (this.commandManager != null)
            this.commandManager.addCommandListener(this);
        this.updateUndoRedo(true);
    }

    // Undo and redo are both disabled when there is no manager or the caller passes false.
    // Otherwise each follows canUndo and canRedo.
    private void updateUndoRedo(final boolean shouldEnableStandard) {
        if (this.commandManager == null || !shouldEnableStandard) {
            this.undoAction.setEnabled(false);
            this.redoAction.setEnabled(false);
            return;
        }
        this.undoAction.setEnabled(this.commandManager.canUndo());
        this.redoAction.setEnabled(this.commandManager.canRedo());
    }

    // The engine disconnects and the built system is cleared before loading, so nothing works on
    // the old system while the new document arrives. If loading throws IOException, the method
    // leaves before it reconnects.
    public final void loadSystem(final URL url) throws IOException {
        this.engine.disconnect();
        this.systemHolder.setValue(null);
        this.loadDocument(url);
        this.connectEngine();
    }

    final boolean saveSystem(final boolean alwaysShowDialog) {
        try {
            final File file;
            // A document that already has a file puts that file into the chooser; otherwise the
            // chooser starts in the current directory.
            if ((file = (File) ((Document) this.documentHolder.value)
                    .getPropertyValue("#file")) != null)
                this.systemFileChooser.setSelectedFile(file);
            else
                this.systemFileChooser.setDirectory(Main.getCurrentDir());
            // The dialog is shown when it is forced, when "#file" is not set on the document
            // itself, or when the selected file is not an existing, writable, regular file. For
            // example, the first Save on a new system always asks for a name.
            if (alwaysShowDialog || !this.getDocument().isPropertyLocal("#file")
                    || !(this.systemFileChooser.selectedFile != null
                    && this.systemFileChooser.selectedFile.isFile())
                    || !(this.systemFileChooser.selectedFile != null
                    && this.systemFileChooser.selectedFile.canWrite())) {
                this.systemFileChooser.setSelectedFile(new File(Main.getCurrentDir(), (String) this
                        .getDocument().getPropertyValue("#name")));
                // Cancelling the dialog returns false before anything is written or any state
                // changes.
                if (!this.systemFileChooser.showSaveDialog(
                        SystemInspector.resourceBundle.getString("si_saveSystemAs"), "xml"))
                    return false;
                this.setFile(this.systemFileChooser.selectedFile);
                Main.setCurrentDir(this.systemFileChooser.selectedFile.getParentFile());
            }
            final Document clone = this.getCloneOfDocument();
            final File selectedFile = this.systemFileChooser.selectedFile;
            String message = SystemInspector.resourceBundle.getString("si_saveErrorMessage");
            List problems = new ArrayList();
            // The check runs only for names ending in .xta, in any letter case, and works on the
            // clone with a new problem list. Other extensions count as success. For example,
            // "a.XTA" is checked and "a.xml" is not.
            final boolean success = !selectedFile.getName().toUpperCase().endsWith(".xta".toUpperCase()) || checkSystem(clone, problems);
            // The file is written even when the check fails; a failed check only leads to the
            // warning shown below.
            clone.save(selectedFile);
            this.getDocument().setProperty("#settingsChanged", null);
            if (selectedFile.getName().toLowerCase().endsWith(".xta"))
                this.queriesTab.exportQueries();
            // Set before returning, so a document loaded right after the save (New, Open) keeps
            // its own file. savedVersion and savedQueryVersion are set from the clone, so
            // confirmDiscardChanges compares against what was written.
            setFile(selectedFile);
            savedVersion = clone.getVersion();
            savedQueryVersion = clone.getQueryList().getVersion();
            if (!success)
                Main.warningDialog.show(message);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Main.errorDialog.show(ex.toString());
            return false;
        }
    }

    // Returns true when nothing is unsaved or the user chose not to save. "Nothing unsaved" means
    // the same document version, the same query list version, and no "#settingsChanged" flag.
    // Options are YES_NO_CANCEL and QUESTION_MESSAGE. Closing the dialog or Cancel returns false.
    // Save returns the save result, and Don't Save falls through to true.
    public final boolean confirmDiscardChanges() {
        // With no document loaded, there is nothing to lose and the method returns true.
        final Document doc = this.getDocument();
        if (doc == null
                || (doc.getVersion().equals(this.savedVersion)
                && this.savedQueryVersion == doc.getQueryList().getVersion() && !doc
                .hasFlag("#settingsChanged")))
            return true;
        final Object[] options = { SystemInspector.resourceBundle.getString("si_saveOptions_save"),
                SystemInspector.resourceBundle.getString("si_saveOptions_dontSave"),
                SystemInspector.resourceBundle.getString("si_saveOptions_cancel") };
        switch (JOptionPane.showOptionDialog(this, SystemInspector.resourceBundle
                .getString("si_unsavedMessage"), SystemInspector.resourceBundle
                .getString("si_saveSystem"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, null)) {
            case JOptionPane.CLOSED_OPTION:
            case JOptionPane.CANCEL_OPTION:
                return false;
            case JOptionPane.YES_OPTION:
                return this.saveSystem(false);
        }
        return true;
    }

    // A null file also clears "#name". A real file sets "#name" to its file name and moves the
    // chooser and the current directory to it.
    private void setFile(final File file) {
        this.getDocument().setProperty("#file", file);
        if (file != null) {
            this.getDocument().setProperty("#name", file.getName());
            this.systemFileChooser.setSelectedFile(file);
            Main.mainOptions.currentDir = file.getAbsoluteFile().getParentFile();
        }
        else
            this.getDocument().setProperty("#name", null);
    }

    private void setSystemName(final String value) {
        this.getDocument().setProperty("#name", value);
    }

    // Cancelling the discard prompt returns without doing anything. Otherwise resources are
    // cleaned, options are saved and the engine disconnects before the process exits with status
    // 0.
    final void exit() {
        if (!this.confirmDiscardChanges())
            return;
        ResourceCleaner.clean();
        Main.saveOptions();
        this.engine.disconnect();
        System.exit(0);
    }

    final PrototypeDocument createPrototype() {
        final PrototypeDocument prototype = new PrototypeDocument();
        // The array is read in pairs, a key followed by its value. For example, the pair "#name",
        // "<Untitled>" makes an unnamed document show that text, and the template and lscTemplate
        // entries label tree nodes by their "name" property.
        prototype.setProperties(new Object[] {
            "#tree.label", "#tree.caption",
            "#tree.caption", SystemInspector.resourceBundle.getString("si_tree_project"),
            "declaration:#tree.label", "#tree.caption", "declaration:#tree.caption",
            SystemInspector.resourceBundle.getString("si_tree_declarations"), "#name", "<Untitled>",
            "system:#tree.label", "#tree.caption", "system:#tree.caption",
            SystemInspector.resourceBundle.getString("si_tree_systemDeclarations"),
            "#template/#tree.label", "name", "#template/declaration:#tree.label", "#tree.caption",
            "#template/declaration:#tree.caption",
            SystemInspector.resourceBundle.getString("si_tree_declarations"),
            "#lscTemplate/#tree.label", "name", "#lscTemplate/declaration:#tree.label",
            "#tree.caption", "#lscTemplate/declaration:#tree.caption",
            SystemInspector.resourceBundle.getString("si_tree_declarations") });
        // Each call builds a new prototype with its own listener, so name changes of every loaded
        // document reach documentNameListener.
        prototype.getProperty("#name").addListener(this.documentNameListener);
        return prototype;
    }

    private void loadDocument(final URL url) throws IOException {
        // Old load problems are cleared before loading, so problems holds only what this load
        // reports until a build or applyOptions adds more.
        this.problems.clear();
        final Document doc = this.createPrototype().load(url, this.problems);
        this.documentHolder.setValue(doc);
        // Clearing the flag right after loading means that merely opening a file does not count as
        // an unsaved settings change.
        doc.setProperty("#settingsChanged", null);
        // A local file other than the bundled default.xml becomes the document's file. Any other
        // URL gets only a name, so a later Save asks where to write.
        if ("file".equals(url.getProtocol()) && !url.getPath().contains("com/talvitec/resource/default.xml"))
            this.setFile(new File(url.getPath()));
        else {
            String name = null;
            final String query;
            if ((query = url.getQuery()) != null) {
                String[] strings;
                // Only a pair that starts with "name=" is used, and its value is URL-decoded as
                // UTF-8; if there are several, the last one wins. For example, "a=1&name=My%20Sys"
                // gives "My Sys". Without such a pair, the last path segment is used as the name.
                for (int length = (strings = query.split("&")).length, i = 0; i < length; ++i) {
                    final String str;
                    final int pos;
                    if ((pos = (str = strings[i]).indexOf("name=")) == 0)
                        name = URLDecoder.decode(str.substring(pos + 5), StandardCharsets.UTF_8);
                }
            }
            if (name != null)
                this.setSystemName(name);
            else
                this.setSystemName(new File(url.getPath()).getName());
        }
        // The saved versions are set from the newly loaded document, so it starts out unmodified.
        // A null lastSyncedVersion makes the first needsUpdate build without asking.
        this.savedVersion = doc.getVersion();
        this.savedQueryVersion = doc.getQueryList().getVersion();
        this.lastSyncedVersion = null;
        // Undo and redo are rebound to the selected tab, and the queries tab loads its defaults
        // for the new document.
        this.onTabChanged();
        this.queriesTab.loadDefaultQueries();
    }

    // Loads the bundled default.xml and then clears the file and name, so the first Save opens the
    // dialog. An IOException is shown in a dialog, and the engine stays disconnected in that case.
    public final void newSystem() {
        try {
            this.engine.disconnect();
            this.systemHolder.setValue(null);
            this.loadDocument(ClassLoader.getSystemResource("com/talvitec/resource/default.xml"));
            this.setFile(null);
            this.setSystemName(null);
            this.lastSyncedVersion = this.savedVersion;
            this.connectEngine();
        }
        catch (IOException ex) {
            Main.errorDialog.show(ex.getMessage());
        }
    }

    public final boolean needsUpdate() {
        final String message = SystemInspector.resourceBundle.getString("si_shouldUpdateSystemMessage");
        // Returns false when the document version equals the last built version. Otherwise it
        // returns true if nothing was built since loading, and asks the user if a build exists.
        // For example, after newSystem with no edits there is no prompt and no build.
        return !this.getDocument().getVersion().equals(this.lastSyncedVersion)
                && (this.lastSyncedVersion == null || Main.choiceDialog
                .confirm(message));
    }

    final void submitUpdate() {
        // Works on a clone, so the BuildTask sees a fixed snapshot even if editing continues while
        // it runs.
        final Document doc = this.getCloneOfDocument();
        this.engine.submit(new BuildTask(this, doc));
    }

    // The caller receives the built system, or null on errors, before the posted update has run.
    // Problems left from loading and options are reported together with this build's problems.
    public final TalvitecSystem buildSystem(final Document doc) {
        final ArrayList problems = new ArrayList(this.problems);
        this.problems.clear();
        final TalvitecSystem talvitecSystem = this.engine.getSystem(doc, problems);
        this.engine.getLscProcess(doc, problems);
        EngineSettings settings;
        // When the built system's document has settings, they go to the engine before the overlap
        // check and before the window is updated.
        if (talvitecSystem != null && (settings = talvitecSystem.getDocument().getSettings()) != null)
            this.engine.setOptionSettings(settings);
        if (Main.mainOptions.checkOverlaps)
            this.checkOverlaps(doc, problems);
        EventQueue.invokeLater( () -> {
            editorTab.reportProblems(problems);
            // On failure, the problems are still reported, but systemHolder, lastSyncedVersion and
            // the server state are left as they were.
            if (talvitecSystem == null) {
                Main.errorDialog.show(SystemInspector.resourceBundle.getString("si_syntaxErrorsMessage"));
                return;
            }
            systemHolder.setValue(talvitecSystem);
            lastSyncedVersion = doc.getVersion();
            setServerAvailable(true);
        });
        return talvitecSystem;
    }

    public final void refreshSystem() {
        // Reads the engine's current system and posts it into systemHolder, with its document
        // version as the new synced version.
        final TalvitecSystem talvitecSystem = this.engine.getSystem();
        EventQueue.invokeLater( () -> {
            this.systemHolder.setValue(talvitecSystem);
            this.lastSyncedVersion = talvitecSystem.getDocument().getVersion();
        });
    }

    // An exception thrown during the visit is logged. Problems the checker added before the
    // exception stay in the list.
    private void checkOverlaps(final Document doc, final ArrayList problems) {
        final OverlapChecker checker = new OverlapChecker(this, problems);
        try {
            doc.accept(checker);
        }
        catch (Exception ex) {
            Logger.getLogger(SystemInspector.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Submits a CheckSystemTask on a clone, so the check sees a fixed snapshot of the document.
    final void submitDocument() {
        final Document doc = this.getCloneOfDocument();
        this.engine.submit(new CheckSystemTask(this, doc));
    }

    // Copies the caller's problems into its own list, so the caller's list is not changed. Returns
    // true whenever a system was built, even if warnings were reported, and changes neither
    // holder.
    final boolean checkSystem(final Document doc, final List problems) {
        final ArrayList list = new ArrayList(problems);
        final TalvitecSystem talvitecSystem = this.engine.getSystem(doc, list);
        this.engine.getLscProcess(doc, list);
        if (Main.mainOptions.checkOverlaps)
            this.checkOverlaps(doc, list);
        EventQueue.invokeLater( () -> editorTab.reportProblems(list));
        return talvitecSystem != null;
    }

    public final void setZoomEnabled(final boolean enabled) {
        this.zoomToAction.setEnabled(enabled);
        this.zoomInAction.setEnabled(enabled);
        this.zoomOutAction.setEnabled(enabled);
    }

    public final void setZoomToFitEnabled(final boolean enabled) {
        this.zoomToFitAction.setEnabled(enabled);
    }

    // Every readable .jar in the "plugins" directory is tried. Its manifest attribute
    // "Talvitec-Plugin" names the class, loaded in a class loader of its own under the system class
    // loader. A jar that fails at any step is reported and skipped.
    private void loadPlugins(final File path) {
        final File[] listFiles;
        // Only readable files whose names end in .jar, in any letter case, are accepted. A missing
        // folder gives null and an empty one gives length 0; both skip the loop.
        if ((listFiles = new File(path, "plugins").listFiles( (dir, name) -> {
            final File file;
            return !(!(file = new File(dir, name)).canRead()
                    || !name.toLowerCase().endsWith(".jar"));
        })) != null && listFiles.length != 0) {
            final URL[] urls = new URL[1];
            File[] array;
            for (int i = 0, length = (array = listFiles).length; i < length; ++i) {
                final File jarFile = array[i];
                try {
                    final Manifest manifest;
                    // Opened without signature verification, in read mode, and closed once the
                    // manifest is read.
                    try (JarFile jar = new JarFile(jarFile, false, JarFile.OPEN_READ)) {
                        manifest = jar.getManifest();
                    }
                    if (manifest == null)
                        System.err.println(jarFile + ": no manifest");
                    else {
                        Attributes mainAttributes;
                        if ((mainAttributes = manifest.getMainAttributes()) == null
                                || mainAttributes.isEmpty())
                            System.err.println(jarFile + ": no Talvitec-Plugin in manifest");
                        else {
                            final String value;
                            if ((value = mainAttributes.getValue("Talvitec-Plugin")) == null)
                                System.err.println(jarFile + ": no Talvitec-Plugin in manifest");
                            else {
                                urls[0] = jarFile.toURI().toURL();
                                final Class<?> cls = new URLClassLoader(urls, ClassLoader
                                        .getSystemClassLoader()).loadClass(value);
                                Object newInstance = null;
                                // A constructor taking the Registry is tried first. If it is
                                // missing or throws, the no-argument constructor is tried, and a
                                // failure there is printed and leaves newInstance null.
                                try {
                                    newInstance = cls.getConstructor(Registry.class).newInstance(
                                            this.pluginRegistry);
                                }
                                catch (NoSuchMethodException | InvocationTargetException ex) {
                                    newInstance = null;
                                }
                                if (newInstance == null) {
                                    try {
                                        newInstance = cls.getConstructor(new Class[0])
                                                .newInstance(new Object[0]);
                                    }
                                    catch (NoSuchMethodException | InvocationTargetException ex) {
                                        System.err.println(jarFile + ": " + ex);
                                        newInstance = null;
                                    }
                                }
                                // An instance that is not a Plugin, or a null one, is dropped
                                // without a message. Each workspace of a Plugin gets its own
                                // PluginTab.
                                if (newInstance instanceof Plugin) {
                                    PluginWorkspace[] workspaces;
                                    for (int length2 = (workspaces = ((Plugin) newInstance)
                                            .getWorkspaces()).length, j = 0; j < length2; ++j) {
                                        final PluginWorkspace pluginWorkspace = workspaces[j];
                                        final PluginTab pluginTab;
                                        final int tabPriority = (pluginTab = new PluginTab(
                                                pluginWorkspace)).getTabPriority();
                                        int k;
                                        // insert before the first tab with a higher priority
                                        for (k = 0; k < this.tabs.getTabCount()
                                                && tabPriority >= ((TabComponent) this.tabs
                                                .getComponentAt(k)).getTabPriority(); ++k)
                                            ;
                                        this.tabs.insertTab(pluginWorkspace.getTitle(), pluginWorkspace
                                                .getIcon(), pluginTab, pluginWorkspace
                                                .getTitleToolTip(), k);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (MalformedURLException ex) {
                    System.err.println(jarFile + ": " + ex);
                }
                catch (IOException | InstantiationException | ClassNotFoundException | IllegalAccessException ex) {
                    System.err.println(jarFile + ": " + ex);
                }
            }
        }
    }

    @Override
    public final void executed(final CommandManager manager, final Command command) {
        // Called by the selected tab's command manager after each command, so undo and redo
        // reflect its new history.
        this.updateUndoRedo(true);
    }

    @Override
    public final void undone(final CommandManager manager, final Command command) {
        // Besides refreshing undo and redo, it highlights the element the undone command changed,
        // so the user sees where the undo applied; redone does the same.
        this.updateUndoRedo(true);
        this.editorTab.highlightElement(command.getModifiedElement());
    }

    @Override
    public final void redone(final CommandManager manager, final Command command) {
        this.updateUndoRedo(true);
        this.editorTab.highlightElement(command.getModifiedElement());
    }

}
