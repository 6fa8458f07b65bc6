/*
 * Carries one query and its engine result onto the event thread. There reportResult logs the usage
 * and outcome and then stores the result on the query.
 */
package unnamed;

import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;

final class QueryResultTask implements Runnable {
	private Query query;
	private QueryResult result;
	private VerificationRunner runner;

	QueryResultTask(VerificationRunner runner, Query query, QueryResult result) {
		this.runner = runner;
		this.query = query;
		this.result = result;
	}

	public final void run() {
		this.runner.reportResult(this.query, this.result);
	}
}
