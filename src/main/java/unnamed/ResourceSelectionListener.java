/*
 * Keeps the browser's shared selectedIndex in step with whichever view fired the event, the list
 * or the sortable table, then fills the detail fields and the version lists from that resource.
 * The open button is enabled only when a valid index is selected and a selection handler exists.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.talvitec.oslc.AuthoredVersionedResource;

final class ResourceSelectionListener implements ListSelectionListener {
	private OslcResourceBrowser browser;

	ResourceSelectionListener(OslcResourceBrowser browser) {
		this.browser = browser;
	}

	/**
     * Called whenever the value of the selection changes.
     * @param e the event that characterizes the change.
     */
	
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		AuthoredVersionedResource resource;
		boolean openAvailable;
		
		// Intermediate events during a drag are skipped, so the details are filled once for each
		// settled selection.
		if (e.getValueIsAdjusting()) {
			return;
		}
		
		if (browser.resourceList.equals(e.getSource())) {
			browser.selectedIndex = browser.resourceList.getSelectedIndex();
		} else if (browser.resourceTable.getSelectionModel().equals(e.getSource())) {
			if (browser.resourceTable.getSelectedRow() < 0) {
				browser.selectedIndex = -1;
			} else {
				// The table may be sorted, so the view row is converted to the model index that
				// matches browser.resources.
				browser.selectedIndex = browser.resourceTable.getRowSorter().convertRowIndexToModel(browser.resourceTable.getSelectedRow());
			}
		}
		
		// This also catches an index that is no longer valid for a shorter resources array; the
		// detail fields then keep their previous text.
		if (browser.selectedIndex < 0 || browser.selectedIndex >= browser.resources.length) {
			openAvailable = false;
		} else {
			resource = browser.resources[browser.selectedIndex];
			browser.aboutText.setText(resource.getAbout().toString());
			browser.createdText.setText(resource.getCreated() == null ? null : OslcResourceBrowser.dateFormat.format(resource.getCreated()));
			browser.modifiedText.setText(resource.getModified() == null ? null : OslcResourceBrowser.dateFormat.format(resource.getModified()));
			browser.shortTitleText.setText(resource.getShortTitle());
			browser.titleText.setText(resource.getTitle());
			browser.descriptionArea.setText(resource.getDescription());
			browser.creatorText.setText(resource.getCreator() == null ? null : resource.getCreator().toString());

			openAvailable = browser.selectionHandler != null;
			
			browser.prevList.setListData(resource.getPrevVersions());
			browser.nextList.setListData(resource.getNextVersions());
		}

		browser.openButton.setEnabled(openAvailable);
	}
}
