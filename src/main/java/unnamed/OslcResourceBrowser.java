/*
 * Lets the user browse OSLC resources of one type. Connect reads a service provider catalog from
 * the registry address and fills the source box with the query capabilities for that type. Search,
 * the selection listener and Open are each given this dialog, so they can reach its
 * package-visible fields resources and selectedIndex. The list and the sortable table are two
 * cards over the same resources, with the details panel beside them. Fetching runs in
 * BackgroundTask subclasses.
 */
package unnamed;

import com.talvitec.gui.OSLCOptions;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.net.HttpURLConnection;
import java.net.URI;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.wink.client.ClientResponse;
import org.apache.wink.client.handlers.ClientHandler;
import org.eclipse.lyo.oslc4j.client.OslcRestClient;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.model.QueryCapability;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;
import org.eclipse.lyo.oslc4j.provider.jena.JenaProvidersRegistry;
import org.talvitec.oslc.AuthoredVersionedResource;

/**
 * Browser for the resources of one OSLC source: search, list or table view, details of the
 * selected resource and Open, which hands it to the selection handler. Built hidden.
 */
final class OslcResourceBrowser extends JDialog {

	/** The JAX-RS providers the OSLC client reads RDF/XML with. */
	static Set<Class<?>> providers = JenaProvidersRegistry.getProviders();

	/**
	 * Medium date style with short time style, in the default locale, and shared by every browser.
	 */
	static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

	/**
	 * Sets both the shape type that sources are filtered by and the element type of resources.
	 */
	final Class<? extends AuthoredVersionedResource> resourceClass;
	/** The array class of resourceClass, as the OSLC client wants it. */
	final Class resourceArrayClass;
	/**
	 * Its registryURI fills registryText on each showWindow, and each Connect overwrites it.
	 */
	final OSLCOptions registry;
	final ConnectionListener selectionHandler;

	/**
	 * Starts as an empty array of resourceClass's type rather than null, so the table has rows to
	 * count before any fetch.
	 */
	AuthoredVersionedResource[] resources;
	/**
	 * Starts at -1, before anything is selected.
	 */
	int selectedIndex = -1;

	/**
	 * Kept index for index with columnClasses, three entries each.
	 */
	final String[] columnNames = { "Short title", "Title", "Modified" };
	final Class<?>[] columnClasses = { String.class, String.class, Date.class };

	/**
	 * Built during field initialization, while resources is still null; the constructor assigns
	 * resources before it gives this model to the table.
	 */
	final ResourceTableModel tableModel = new ResourceTableModel(this);
	final BackgroundTask fetchTask = new ResourceFetchTask(this);
	/** Fills sourceBox with the catalog's query capabilities for resourceClass (Connect). */
	final BackgroundTask sourcesTask = new BackgroundTask() {
		private String uri;

		@Override
		protected void updateQuery() {
			// Trims the typed address, stores it in the shared options even if the connection
			// later fails, and keeps a copy in uri for fetchResources.
			registry.registryURI = uri = registryText.getText().trim();
		}

		@Override
		protected Object fetchResources() {
			// Only the first type the shape describes is used.
			final URI type = URI.create(resourceClass.getAnnotation(OslcResourceShape.class).describes()[0]);
			final List<ResourceSource> sources = new ArrayList<>();
			// Fetches the catalog at uri as RDF/XML, with the client's timeout argument set to
			// 20000 and no extra client handlers.
			final ClientResponse response = new OslcRestClient(providers, uri, "application/rdf+xml", 20000, new ClientHandler[0]).getClientResource().accept("application/rdf+xml").get();
			// Any status other than 200 ends the task with an exception that names the status and
			// the address.
			if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
				throw new IllegalStateException("Server returned non-OK status: " + response.getStatusCode() + " for " + uri);
			final ServiceProviderCatalog catalog = response.getEntity(ServiceProviderCatalog.class);
			// Each query capability whose resource types include the type becomes one source, in
			// catalog order; the same capability can appear under several providers.
			for (ServiceProvider provider : catalog.getServiceProviders())
				for (Service service : provider.getServices())
					for (QueryCapability query : service.getQueryCapabilities())
						if (Arrays.asList(query.getResourceTypes()).contains(type))
							sources.add(new ResourceSource(query));
			return sources.toArray();
		}

		@Override
		protected void showError(Throwable e) {
			// Connection errors are reported the same way as fetch errors.
			fetchTask.showError(e);
		}

		@Override
		protected void showResources(Object sources) {
			// Replaces the whole model, so no sources from an earlier registry remain. An empty
			// catalog leaves the box empty, and showWindow then connects again.
			sourceBox.setModel(new DefaultComboBoxModel((Object[]) sources));
		}
	};

	final JTextField registryText = new JTextField();
	final JComboBox sourceBox = new JComboBox();
	final JPanel resourcePanel = new JPanel(new CardLayout());
	final JList resourceList = new JList();
	final JTable resourceTable;

	final JTextField aboutText = new JTextField();
	final JTextField createdText = new JTextField();
	final JTextField modifiedText = new JTextField();
	final JTextField shortTitleText = new JTextField();
	final JTextField titleText = new JTextField();
	final JTextField creatorText = new JTextField();
	final JTextArea descriptionArea = new JTextArea(4, 30);
	final JList prevList = new JList();
	final JList nextList = new JList();
	final JButton openButton = new JButton(named(new OpenResourceAction(this), "Open"));

	OslcResourceBrowser(SystemInspector owner, String title, Class<? extends AuthoredVersionedResource> resourceClass, OSLCOptions options, ConnectionListener handler) {
		super(owner, title, false);
		this.resourceClass = resourceClass;
		// For TalvitecRequirement this is TalvitecRequirement[].class.
		this.resourceArrayClass = java.lang.reflect.Array.newInstance(resourceClass, 0).getClass();
		this.resources = (AuthoredVersionedResource[]) java.lang.reflect.Array.newInstance(resourceClass, 0);
		this.registry = options;
		this.selectionHandler = handler;
		// The table reads resources, so it is made once they are set.
		this.resourceTable = new JTable(tableModel);

		// One listener is shared by the list and by the table's selection model.
		final ResourceSelectionListener selectionListener = new ResourceSelectionListener(this);
		resourceList.setCellRenderer(new ResourceCellRenderer(null));
		// Each row is the font's line height plus 4 pixels; a font height of 16 gives rows of 20.
		resourceList.setFixedCellHeight(resourceList.getFontMetrics(resourceList.getFont()).getHeight() + 4);
		resourceList.addListSelectionListener(selectionListener);
		resourceList.addComponentListener(new ResourceListResizer(this));
		// With sorting on, a table row's view index can differ from its model index.
		resourceTable.setAutoCreateRowSorter(true);
		resourceTable.setDefaultRenderer(Date.class, new FormattedCellRenderer());
		resourceTable.getSelectionModel().addListSelectionListener(selectionListener);
		resourcePanel.add(new JScrollPane(resourceList), "showList");
		resourcePanel.add(new JScrollPane(resourceTable), "showTable");
		// Starts disabled, while no resource is selected.
		openButton.setEnabled(false);

		final JPanel top = new JPanel(new GridLayout(2, 1));
		final AbstractAction connect = named(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sourcesTask.execute();
			}
		}, "Connect");
		// Pressing Enter in the registry field connects, just as the button does.
		registryText.addActionListener(connect);
		top.add(row("Registry", registryText, new JButton(connect)));
		top.add(row("Source", sourceBox, new JButton(named(new SearchAction(this), "Search"))));

		// Zero rows means any number of rows, with each label paired with its value in two
		// columns.
		final JPanel fields = new JPanel(new GridLayout(0, 2));
		final String[] labels = { "About", "Created", "Modified", "Short title", "Title", "Creator" };
		final JTextField[] texts = { aboutText, createdText, modifiedText, shortTitleText, titleText, creatorText };
		// labels and texts are parallel, six each; a new detail field needs an entry in both.
		for (int i = 0; i < texts.length; i++) {
			texts[i].setEditable(false);
			fields.add(new JLabel(labels[i]));
			fields.add(texts[i]);
		}
		descriptionArea.setEditable(false);
		final JPanel versions = new JPanel(new GridLayout(1, 2));
		versions.add(new JScrollPane(prevList));
		versions.add(new JScrollPane(nextList));
		final JPanel details = new JPanel(new BorderLayout());
		details.add(fields, BorderLayout.NORTH);
		details.add(new JScrollPane(descriptionArea), BorderLayout.CENTER);
		details.add(versions, BorderLayout.SOUTH);

		final JPanel buttons = new JPanel();
		buttons.add(viewButton("List", "showList"));
		buttons.add(viewButton("Table", "showTable"));
		buttons.add(openButton);
		buttons.add(new JButton(named(new CloseAction(this), "Close")));

		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(resourcePanel, BorderLayout.CENTER);
		getContentPane().add(details, BorderLayout.EAST);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/** Shows the window, reading the sources of a set registry the first time. */
	void showWindow() {
		// Refreshes the field from the options on each showing, which drops any address typed but
		// never connected.
		registryText.setText(registry.registryURI);
		// Connects on its own only when no sources are loaded and an address is set.
		if (sourceBox.getItemCount() == 0 && !registry.registryURI.isEmpty()) {
			sourcesTask.execute();
		}
		// Centered only when it opens, so a window that is already shown keeps its place.
		if (!isVisible()) {
			setLocationRelativeTo(getOwner());
		}
		setVisible(true);
	}

	private static AbstractAction named(AbstractAction action, String name) {
		action.putValue(Action.NAME, name);
		return action;
	}

	private JButton viewButton(String name, String card) {
		final AbstractAction action = named(new ViewSwitchAction(this), name);
		// The action command carries the card name, which must match a name the card was added
		// under: showList or showTable.
		action.putValue(Action.ACTION_COMMAND_KEY, card);
		return new JButton(action);
	}

	/**
	 * Needs at least one component. The label goes west, the first component in the center and the
	 * second east; any further components are ignored.
	 */
	private static JPanel row(String label, java.awt.Component... components) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(label), BorderLayout.WEST);
		panel.add(components[0], BorderLayout.CENTER);
		if (components.length > 1) {
			panel.add(components[1], BorderLayout.EAST);
		}
		return panel;
	}
}
