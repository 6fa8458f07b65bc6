/*
 * Swing action that stores the typed registry URI in the registry, then passes the selected
 * resource to the browser's selection handler if one is set.
 */
package unnamed;

final class OpenResourceAction extends javax.swing.AbstractAction {
	private OslcResourceBrowser browser;

	OpenResourceAction(OslcResourceBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public final void actionPerformed(java.awt.event.ActionEvent evt) {
		browser.registry.registryURI = browser.registryText.getText();
		// A selectedIndex of -1 means nothing is selected.
		if (browser.selectionHandler != null && browser.selectedIndex >= 0) {
			browser.selectionHandler.select(browser.resources[browser.selectedIndex]);
		}
	}
}
