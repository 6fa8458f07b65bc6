/*
 * Timer callback that copies the runner's current index into the progress bar, so the bar follows
 * setCurrent once per timer tick.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProgressUpdater implements ActionListener {
	private VerificationRunner runner;

	ProgressUpdater(VerificationRunner runner) {
		this.runner = runner;
	}

	public final void actionPerformed(ActionEvent ev) {
		this.runner.progress.setValue(this.runner.currentIndex);
	}
}
