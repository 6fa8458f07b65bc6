package unnamed;

import org.apache.wink.client.handlers.ClientHandler;
import org.eclipse.lyo.oslc4j.client.OslcRestClient;
import org.talvitec.oslc.AuthoredVersionedResource;

/**
 * Runs a source query in the background and hands the resulting array to the dialog's list and
 * table.
 */
final class ResourceFetchTask extends BackgroundTask {

	private OslcResourceBrowser browser;

	private String queryUrl;
	
	ResourceFetchTask(OslcResourceBrowser browser) {
		super();
		this.browser = browser;
	}

	@Override
	protected final void updateQuery() {
		ResourceSource source;
		
		/* Update the query URL from the selected source. */
		
		if ((source = (ResourceSource)browser.sourceBox.getSelectedItem()) == null) {
			queryUrl = null;
		} else {			
			queryUrl = source.service.getQueryBase().toString();
		}
	}

	@Override
	protected final void showError(Throwable e) {
		/* An error occurred. Show it to the user. */
		
		javax.swing.JOptionPane.showMessageDialog(browser, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
	}

	@Override
	protected final void showResources(Object r) {
		// The table model reads browser.resources, so the array must be stored before the table is
		// told its data changed.
		AuthoredVersionedResource[] resources;
		
		/* We now have all the OSLC resources. Show them the user. */
		
		resources = (AuthoredVersionedResource[])r;

		/* Store the resources. */
		
		browser.resources = resources;
		
		/* Update the list. */
		
		browser.tableModel.fireTableDataChanged();
		browser.resourceList.setListData(resources);
		browser.resourceList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		
		/* Fix the layout of the resource table. */
		
		browser.resourceTable.doLayout();
		browser.resourceTable.repaint();
	}
	
	/**
	 * A query runs only when a source is selected. The result is requested as RDF/XML, with 20000
	 * passed as the timeout argument.
	 */
	@Override
	protected final Object fetchResources() {		
		/* If there is no server to query, return an empty array. */
		
		if (queryUrl == null) {
			// browser.resourceClass must be AuthoredVersionedResource or a subtype, or this cast
			// fails.
			return (AuthoredVersionedResource[])java.lang.reflect.Array.newInstance(browser.resourceClass, 0);
		}

		/* Submit a query to the server and return all the OSLC resources. */
			
		return new OslcRestClient(OslcResourceBrowser.providers, queryUrl, "application/rdf+xml", 20000, new ClientHandler[0]).getOslcResources(browser.resourceArrayClass);
	}

}
