/*
 * Swing action that starts a query by executing the browser's fetchTask.
 */
package unnamed;

final class SearchAction extends javax.swing.AbstractAction {
	private OslcResourceBrowser browser;
	
	SearchAction(OslcResourceBrowser browser) {
		super();
		this.browser = browser;
	}
	
	/**
     * Start a query.
	 */
	
	@Override
	public final void actionPerformed(java.awt.event.ActionEvent evt) {
		browser.fetchTask.execute();
	}
}
