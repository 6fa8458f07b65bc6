package unnamed;

/**
 * A task that can be run again and again: reads its input on the event thread, fetches in the
 * background, then shows the result or the error on the event thread.
 */
abstract class BackgroundTask {

	BackgroundTask() {
	}

	protected abstract void updateQuery();

	protected abstract void showError(Throwable e);

	protected abstract void showResources(Object resources);

	protected abstract Object fetchResources();

	public void execute() {
		throw new UnsupportedOperationException("not written yet");
	}
}
