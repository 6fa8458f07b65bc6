package unnamed;

/**
 * runnable for refreshing the trace managers
 */
final class RefreshRunnable implements Runnable {
	private VerificationRunner target;

	/**
	 * @param target
	 *            runner
	 */
	RefreshRunnable(VerificationRunner target) {
		this.target = target;
	}

	@Override
	public final void run() {
		// The smc trace manager is refreshed first, then the trace manager is updated.
		target.smcTraceManager.refresh();
		target.traceManager.refresh();
	}

}
