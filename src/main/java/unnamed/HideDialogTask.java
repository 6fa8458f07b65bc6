/*
 * Hides the verification dialog on the event thread after a 100 ms pause. An interrupted sleep is
 * rethrown as a RuntimeException.
 */
package unnamed;

final class HideDialogTask implements Runnable {
	private VerificationRunner runner;

	HideDialogTask(VerificationRunner runner) {
		this.runner = runner;
	}

	public final void run() {
		try {
			Thread.sleep(100);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		if (runner.dialog != null) {
			runner.dialog.setVisible(false);
		}
	}
}
