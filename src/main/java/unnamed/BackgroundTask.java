package unnamed;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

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

	/** Call on the event thread; each call runs the task once more. */
	public void execute() {
		updateQuery();
		new SwingWorker<Object, Void>() {
			@Override
			protected Object doInBackground() {
				return fetchResources();
			}

			@Override
			protected void done() {
				try {
					showResources(get());
				} catch (ExecutionException e) {
					showError(e.getCause());
				} catch (InterruptedException e) {
					showError(e);
				}
			}
		}.execute();
	}
}
