/*
 * Switches the browser's resource panel between its list and table cards, using the event's action
 * command as the card name. Before showing the card, it carries the shared selectedIndex over to
 * that view.
 */
package unnamed;

final class ViewSwitchAction extends javax.swing.AbstractAction {
	private OslcResourceBrowser browser;

	ViewSwitchAction(OslcResourceBrowser browser) {
		super();
		this.browser = browser;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent evt) {
		java.awt.CardLayout layout;
		String cardName;
		
		layout = (java.awt.CardLayout)browser.resourcePanel.getLayout();
		
		if (evt == null || layout == null) {
			return;
		}

		cardName = evt.getActionCommand();
		
		if (cardName != null) {
			switch (cardName) {
			case "showList":
				// An index that is out of range for the current resources clears the view's
				// selection instead.
				if (browser.selectedIndex < 0 || browser.selectedIndex >= browser.resources.length) {
					browser.resourceList.clearSelection();
				} else {
					browser.resourceList.setSelectedIndex(browser.selectedIndex);
				}
				break;
			case "showTable":
				if (browser.selectedIndex < 0 || browser.selectedIndex >= browser.resources.length) {
					browser.resourceTable.clearSelection();
				} else {
					int row;
					
					// The table may be sorted, so the model index is converted to a view row
					// before the row is selected.
					row = browser.resourceTable.getRowSorter().convertRowIndexToView(browser.selectedIndex);
					browser.resourceTable.setRowSelectionInterval(row, row);
				}
				break;
			}
		}
		
		// For any other command, the card is shown without syncing the selection.
		layout.show(browser.resourcePanel, cardName);
	}
}
