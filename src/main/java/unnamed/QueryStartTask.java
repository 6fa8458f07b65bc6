/*
 * Runs on the event thread as query number index starts. It logs the query's short formula and
 * gives the query a fresh empty result. It also formats vd_propertyNo with the one-based number
 * and the query count (index 2 of 5 gives 3 and 5), and points the progress bar at that query.
 */
package unnamed;

import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;

import java.text.MessageFormat;

final class QueryStartTask implements Runnable {
	private int index;
	private VerificationRunner runner;

	QueryStartTask(VerificationRunner runner, int index) {
		this.runner = runner;
		this.index = index;
	}

	public final void run() {
		Query query = (Query) runner.queries.get(index);
		// Prepare the verification results dialog for this query's result.
		runner.output.addStatus(query.getShortFormula());
		query.setResult(new QueryResult());
		runner.note.setText(MessageFormat.format(VerificationRunner.bundle.getString("vd_propertyNo"), index + 1,
			runner.queries.size()));
		runner.progress.setMaximum(runner.queries.size());
		runner.progress.setValue(index);
		// With only one query, a position bar carries no information, so the bar is made
		// indeterminate instead.
		runner.progress.setIndeterminate(runner.queries.size() == 1);
	}
}
