/*
 * Runs on the event thread when a trace starts loading. It sets the progress bar's maximum to the
 * trace length and switches the note to the trace-loading text.
 */
package unnamed;

final class ProgressLengthTask implements Runnable {
	private int maximum;
	private VerificationRunner runner;

	ProgressLengthTask(VerificationRunner runner, int maximum) {
		this.runner = runner;
		this.maximum = maximum;
	}

	public final void run() {
		this.runner.progress.setMaximum(this.maximum);
		this.runner.note.setText(VerificationRunner.bundle.getString("v_loadingTrace"));
	}
}
