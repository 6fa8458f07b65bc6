/*
 * Reacts when the verification dialog's Cancel option changes the option pane's value. It cancels
 * the owner's engine, logs the killing status to the query panel and reports the CPU time and
 * memory used so far.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class CancelOptionListener implements PropertyChangeListener {
	private SystemInspector owner;
	private VerificationRunner runner;

	CancelOptionListener(VerificationRunner runner, SystemInspector owner) {
		this.runner = runner;
		this.owner = owner;
	}

	public final void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("value") || e.getPropertyName().equals("inputValue")) {
            // Stop the verifier. The dialog is hidden by the runnable running verifier.run().
            this.owner.engine.cancel();
            this.runner.output.addStatus(VerificationRunner.bundle.getString("v_killing") + "\n");
            this.runner.reportUsage();
        }
    }
}
