/*
 * Swing action that closes the resource browser by hiding it with setVisible(false) rather than
 * disposing of it.
 */
package unnamed;

final class CloseAction extends javax.swing.AbstractAction {
	private OslcResourceBrowser browser;

	CloseAction(OslcResourceBrowser browser) {
		super();
		this.browser = browser;
	}

	/**
     * Close the dialog.
	 */
	
	@Override
	public final void actionPerformed(java.awt.event.ActionEvent evt) {
		browser.setVisible(false);
	}
}
