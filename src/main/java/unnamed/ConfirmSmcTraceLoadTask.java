/*
 * Runs on the event thread when a concrete (SMC) query has produced a trace. It re-enables the
 * owner window and asks the user in a yes/no dialog whether to load the trace. Only on Yes are the
 * trace and its index handed to the concrete simulator panel. Any non-empty engine message is
 * placed on its own line above the warning.
 */
package unnamed;

import com.talvitec.engine.ConcreteTrace;
import com.talvitec.model.core2.QueryResult;

import javax.swing.JOptionPane;

final class ConfirmSmcTraceLoadTask implements Runnable {
	private String message;
	private QueryResult result;
	private ConcreteTrace trace;
	private int index;
	private VerificationRunner runner;

	ConfirmSmcTraceLoadTask(VerificationRunner runner, String message, QueryResult result, ConcreteTrace trace,
		int index) {
		this.runner = runner;
		this.message = message;
		this.result = result;
		this.trace = trace;
		this.index = index;
	}

	public final void run() {
		String dialogMessage = "";
		if (this.message != null && this.message.length() > 0) {
			dialogMessage += this.message + "\n";
		}
		this.runner.owner.setEnabled(true);
		String msg;
		// Result codes 'E' and 'N' choose the warning text that mentions an error; every other
		// code gets the plain warning.
		if (this.result.getResult() == 'E' || this.result.getResult() == 'N') {
			msg = dialogMessage + VerificationRunner.bundle.getString("v_loadWarningWithError");
		} else {
			msg = dialogMessage + VerificationRunner.bundle.getString("v_loadWarning");
		}

		if (JOptionPane.showConfirmDialog(this.runner.owner,
			msg,
			VerificationRunner.bundle.getString("v_loadWarningTitle"),
			JOptionPane.YES_NO_OPTION)
			== JOptionPane.YES_OPTION) {
			this.runner.smcTraceManager.loadTrace(this.trace, this.index);
		}
	}
}
