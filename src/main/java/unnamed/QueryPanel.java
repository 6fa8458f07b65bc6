/*
 * Builds the query tab: a list of queries with status icons, an editor for the selected query, and
 * a status log, laid out from an XML description. Each change of the held document replaces the
 * list model and registers the change listener on every query. Queries are then added, cleared,
 * imported and exported through commands on that model. Selection in the list drives the editor,
 * checking sends the selected or non-empty queries to the session's engine, and updateActions
 * enables delete and check only while queries exist.
 */
package unnamed;

import com.talvitec.engine.EngineOptions;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.AppendQueriesCommand;
import com.talvitec.model.core2.ClearQueriesCommand;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.InsertQueryCommand;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;
import com.talvitec.model.core2.QueryListListener;
import com.talvitec.model.core2.QueryListener;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.io2.QueryListStreamWriter;
import com.talvitec.model.io2.QueryListURLReader;

import java.awt.FontMetrics;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionListener;

/**
 * A query panel for use as a tab in a system editor.
 */
@SuppressWarnings({"serial"})
@ComponentNames({"queryJList", "toggle", "queryEditor", "statusList"})
public class QueryPanel extends PluginTab {

	public static final ResourceBundle bundle = ResourceBundle.getBundle("locale.Verifier");

	JList queryJList;
	QueryListModel queryModel;
	JButton toggle;
	boolean expanded = true;
	QueryEditorPanel queryEditor;
	private JList statusList;
	private final DocumentHolder documentHolder;
	private final DefaultListModel statusModel = new DefaultListModel();

	final FileDialogHelper fileChooser;
	final SystemInspector session;

	public VerificationRunner verificationRunner = null;

	public AbstractAction clearAction;
	public AbstractAction exportAction;
	public AbstractAction overviewAction;
	public AbstractAction newQueryAction;
	public AbstractAction appendQueryAction;
	public AbstractAction deleteQueryAction;
	// Check stays disabled until this is true; see updateActions.
	public boolean verifierAvailable = false;
	public AbstractAction checkQueryAction;
	public AbstractAction toggleCommentsAction;
	public AbstractAction runAction;
	// Names the main window reads; the first and third are the clear and export actions.
	public AbstractAction newQueriesAction, importQueriesAction, exportQueriesAction, plotsAction;
	// Result whose errors the editor tab shows as problems.
	public QueryResult selectedResult;

	private final QueryListMouseHandler mouseHandler = new QueryListMouseHandler(this);

	private QueryListener queryListener;
	private QueryListListener queryListListener;

	private final ListSelectionListener selectionListener = new QuerySelectionListener(this);

	private static Icon okayIcon = IconAttributeConverter.createIconByPath("com/talvitec/resource/images/selectedQuery.gif");
	;
	static {
		okayIcon = IconAttributeConverter.createIconByPath("com/talvitec/resource/images/queryOkay.gif");
	}

	private static Icon notOkayIcon = IconAttributeConverter.createIconByPath("com/talvitec/resource/images/queryNotOkay.gif");
	;
	static final Icon unknownIcon = IconAttributeConverter.createIconByPath("com/talvitec/resource/images/queryUnknown.gif");
	private static Icon maybeOkayIcon = IconAttributeConverter.createIconByPath("com/talvitec/resource/images/queryMaybeOkay.gif");
	;

	private static Icon maybeNotOkayIcon = IconAttributeConverter.createIconByPath("com/talvitec/resource/images/queryMaybeNotOkay.gif");
	;

	// Entries follow the order okay, maybe okay, maybe not okay, not okay, unknown.
	static final Icon[] statusIcons = {okayIcon, maybeOkayIcon, maybeNotOkayIcon, notOkayIcon, unknownIcon};

	// Returns null while no document is held; otherwise returns the command manager of the
	// document's query list.
	@Override
	public final CommandManager getCommandManager() {
		if (documentHolder.value == null)
			return null;
		else
			return ((Document) documentHolder.value).getQueryList().getCommandManager();
	}

	// The actions are created first so the aliases below point at the same objects.
	public QueryPanel(SystemInspector session, DocumentHolder documentHolder) {
		clearAction = new ClearQueriesAction(this);
		exportAction = new ExportQueriesAction(this);
		overviewAction = new ShowOverviewAction(this);
		newQueryAction = new NewQueryAction(this);
		appendQueryAction = new AppendQueryAction(this);
		deleteQueryAction = new DeleteQueryAction(this);
		checkQueryAction = new CheckQueryAction(this);
		toggleCommentsAction = new ToggleCommentsAction(this);
		runAction = new CheckAllQueriesAction(this);
		newQueriesAction = clearAction;
		exportQueriesAction = exportAction;
		importQueriesAction = new ImportQueriesAction(this);
		plotsAction = overviewAction;

		queryListener = new QueryChangeListener(this);
		queryListListener = new QueryListChangeListener(this);
		this.session = session;
		this.documentHolder = documentHolder;
		// Runs on each document change: the chooser forgets its file, the last runner is dropped,
		// and a new model wraps the new document's query list. An empty list gets one empty query,
		// then every query is registered with the change listener so that edits to loaded queries
		// reach the panel.
		this.documentHolder.addListener(event -> {
			QueryPanel.this.fileChooser.reset();
			verificationRunner = null;
			if (documentHolder.value != null) {
				queryModel = new QueryListModel(((Document) documentHolder.value).getQueryList());
				queryModel.addQueryListListener(queryListListener);
				queryJList.setModel(queryModel);
				if (queryModel.queries.isEmpty()) {
					addEmptyQuery();
				}
				for (Iterator iter = queryModel.queries.iterator(); iter.hasNext();) {
					Query query = (Query) iter.next();
					query.addQueryListener(queryListener);
				}
				for (Iterator i = queryModel.queries.iterator(); i.hasNext();) {
					Query q = (Query) i.next();
					queryModel.addQueryListener(queryListener, q);
				}
				updateActions();
			}
		});

		fileChooser = new FileDialogHelper(this.session);
		fileChooser.addFilter("q", bundle.getString("v_queriesFile"));
		// Everything after this insert reads components, such as queryJList and statusList, from
		// the layout it builds.
		UiBuilder uiBuilder = new UiBuilder(this);
		uiBuilder.insert("xml/Verifier.xml", this);
		FontMetrics metrics = queryJList.getFontMetrics(queryJList.getFont());
		// Row height is the font's maximum ascent plus maximum descent plus one pixel; for
		// example, 12 + 3 + 1 gives 16.
		int cellHeight = metrics.getMaxAscent() + metrics.getMaxDescent() + 1;
		queryJList.setCellRenderer(new QueryCellRenderer(this, cellHeight));
		queryJList.addListSelectionListener(selectionListener);
		// Because the selection listener is already added, selecting row 0 loads the first query
		// into the editor when the list has rows.
		queryJList.setSelectedIndex(0);
		queryJList.addMouseListener(mouseHandler);
		statusList.setModel(statusModel);
		statusList.setBackground(getBackground());
		statusList.setCellRenderer(new StatusCellRenderer());
	}

	// Inserts an empty query at index through a command, attaches the change listener to it, and
	// makes it the only selected and visible row. NewQueryAction passes the size here to append.
	final void addQuery(int index) {
		queryModel.execute(new InsertQueryCommand(queryModel.queries, index));
		Query query = queryModel.getQueryAt(index);
		queryModel.addQueryListener(queryListener, query);
		query.addQueryListener(queryListener);
		// Clearing first drops any multi-row selection, so the editor gets the new query alone.
		queryJList.clearSelection();
		queryJList.setSelectedIndex(index);
		queryJList.ensureIndexIsVisible(index);
	}

	// Leaves an existing selection alone, so a row already inside a multi-row selection keeps that
	// selection.
	final void ensureQuerySelected(int index) {
		if (!queryJList.isSelectedIndex(index)) {
			queryJList.setSelectedIndex(index);
		}
	}

	@Override
	public final String getTabName() {
		return bundle.getString("v_tabname");
	}

	@Override
	public final String getTabTooltip() {
		return bundle.getString("v_tabtooltip");
	}

	@Override
	public final Icon getTabIcon() {
		return null;
	}

	@Override
	public final int getTabWidth() {
		return 400;
	}

	public final void setEngineOptions(EngineOptions opt) {
		queryEditor.setEngineOptions(opt);
	}

	// Both read properties of the held document, so a document must be present.
	private File getDocumentFile() {
		return (File) ((Document) documentHolder.value).getPropertyValue("#file");
	}

	private String getDocumentName() {
		return (String) ((Document) documentHolder.value).getPropertyValue("#name");
	}

	// Opens the chooser on file, and queries are loaded only when the user confirms. A list that
	// reports itself blank is cleared first, so the imported queries replace it rather than follow
	// it.
	final void importQueries(File file) throws IOException {
		fileChooser.setSelectedFile(file);
		if (fileChooser.showOpenDialog(bundle.getString("v_importQueries"))) {
			if (queryModel.queries.isBlank()) {
				queryModel.clearQueries();
			}
			// The path becomes a file URL so that loadQueries handles files and other sources the
			// same way.
			loadQueries(new URL("file", null, fileChooser.getPath()));
		}
	}

	/**
	 * @param url
	 *            to query file
	 */
	public final void loadQueries(URL url) throws IOException {

		// Each read query gets its listeners and an added notice at the index it will take,
		// counting from the current size. One append command then adds them all at once.
		try {
			QueryList queries = new QueryListURLReader(url).read();
			int index = queryModel.getSize();
			for (Iterator iterator = queries.iterator(); iterator.hasNext();) {
				Query query = (Query) iterator.next();
				queryModel.addQueryListener(queryListener, query);
				query.addQueryListener(queryListener);
				queryModel.notifyQueryAdded(query, index++);
			}
			queryModel.execute(new AppendQueriesCommand(queryModel.queries, queries));
			updateActions();
		} catch (IOException e) {
			// On a read failure the whole list is cleared, including queries loaded before, as one
			// step that Undo takes back.
			if (!queryModel.queries.isEmpty())
				queryModel.execute(new ClearQueriesCommand(queryModel.queries));
			String msg = bundle.getString("v_errorLoadingQuery") + " " + e.getMessage();
			Main.errorDialog.showError(msg);
		} finally {
			// Whatever the outcome, the chooser is pointed at the source. A file URL selects that
			// file. Any other URL gives a name from its name= parameter, or else from its path,
			// drops a .q ending, and places it in the current directory.
			File file = new File(url.getPath());
			if ("file".equals(url.getProtocol())) {
				fileChooser.setSelectedFile(file);
			} else {
				String name = file.getName();
				String query = url.getQuery();
				if (query != null) {
					String[] params = query.split("&");
					for (String param : params) {
						int i = param.indexOf("name=");
						// Only a parameter that begins with name= counts; for example,
						// name=my%20queries.q decodes to my queries.q.
						if (i == 0) {
							name = URLDecoder.decode(param.substring(i + 5), "UTF-8");
						}
					}
				}
				if (name.endsWith(".q")) {
					selectQueryFile(name.substring(0, name.lastIndexOf('.')));
				} else {
					selectQueryFile(name);
				}
			}
		}
	}

	// Proposes a .q file next to the document, writes all queries to the chosen file, and shows an
	// error dialog when writing fails.
	public final void exportQueries() throws IOException {
		fileChooser.setSelectedFile(getExportFile());
		if (fileChooser.showSaveDialog(bundle.getString("v_exportQueries"), "q")) {
			try {
				OutputStream stream = fileChooser.openOutputStream();
				try {
					new QueryListStreamWriter(stream).write(queryModel.queries);
				} finally {
					// Flushing and closing in finally release the stream even when the writer
					// throws.
					stream.flush();
					stream.close();
				}
			} catch (IOException e) {
				String message = bundle.getString("v_errorSavingProperties");
				Main.errorDialog.showError(message);
			}
		}
	}

	// Derives the default query file from the document's file, or from its name in the current
	// directory when the document is unsaved, and swaps the extension for .q. A dot at index 0 or
	// 1 is kept: model.xml gives model.q, but a.b gives a.b.q.
	public final File getExportFile() {
		File file = getDocumentFile();
		if (file == null) {
			file = new File(Main.mainOptions.currentDir, getDocumentName());
		}
		String name = file.getName();
		int i = name.lastIndexOf('.');
		if (i > 1) {
			name = name.substring(0, i);
		}
		return new File(file.getAbsoluteFile().getParentFile(), name + ".q");
	}

	private void selectQueryFile(String name) {
		fileChooser.setSelectedFile(new File(Main.getCurrentDir(), name + ".q"));
	}

	public final void addStatus(String text) {
		statusModel.addElement(text);
		statusList.ensureIndexIsVisible(statusModel.size() - 1);
	}

	// Collects the selected queries in list order and leaves out any whose formula is only
	// whitespace.
	final ArrayList getSelectedQueries() {
		ArrayList list = new ArrayList();
		for (int i : queryJList.getSelectedIndices()) {
			Query query = queryModel.getQueryAt(i);
			if (query.getFormula().trim().length() > 0)
				list.add(query);
		}
		return list;
	}

	// Applies the same whitespace filter over the whole list.
	public final ArrayList getNonEmptyQueries() {
		ArrayList list = new ArrayList();
		for (Iterator itr = queryModel.queries.iterator(); itr.hasNext();) {
			Query query = (Query) itr.next();
			if (query.getFormula().trim().length() > 0)
				list.add(query);
		}
		return list;
	}

	// Checks the queries on the engine's worker thread while the modal progress dialog is up; the
	// system is rebuilt from a copy of the document first when the model changed since the last
	// build.
	final void checkQueries(ArrayList queries) {
		// Nothing is built or shown for an empty list.
		if (queries.isEmpty()) {
			return;
		}
		Document document = session.needsUpdate() ? session.getCloneOfDocument() : null;
		verificationRunner = new VerificationRunner(session, queries, document);
		session.engine.submit(verificationRunner);
		// The runner is submitted before the dialog is shown, because a modal dialog's setVisible
		// does not return until the dialog closes.
		verificationRunner.dialog.setVisible(true);
	}

	// Asks whether to import the file. Only the first option, import, proceeds; cancel or closing
	// the dialog does nothing.
	private void confirmImport(File file) throws IOException {
		Object[] options = {bundle.getString("v_importQuery"), bundle.getString("v_cancel")};
		int n = JOptionPane.showOptionDialog(this, bundle.getString("v_importQueries_message"), bundle.getString("v_queriesFile"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, null);
		switch (n) {
			case (0) :
				importQueries(file);
				break;

		}
	}

	// Always inserts at the top, through the list's commands so the list hears of it, and selects
	// it.
	final void addEmptyQuery() {
		addQuery(0);
	}

	// When the list is blank and a .q file exists where getExportFile points, offers to import it.
	// Afterwards, a list that is still empty gets one empty query.
	public final void loadDefaultQueries() {
		try {
			if (queryModel.queries.isBlank()) {
				File q = getExportFile();
				// see if there is a query file;
				if (q.exists()) {
					confirmImport(q);
				}
			}
			// if there are no queries, insert an empty one
			if (queryModel.queries.isEmpty()) {
				addEmptyQuery();
			}
		} catch (IOException e) {
		}
	}

	@Override
	public final void refresh() {
		loadDefaultQueries();
	}

	// Delete needs at least one query, and check also needs the verifier.
	final void updateActions() {
		boolean hasQueries = queryModel.getSize() > 0;
		deleteQueryAction.setEnabled(hasQueries);
		checkQueryAction.setEnabled(hasQueries && verifierAvailable);
	}

}
