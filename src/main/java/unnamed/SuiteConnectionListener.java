package unnamed;

import org.talvitec.oslc.AuthoredVersionedResource;

/** Remembers the test-suite resource chosen in the OSLC suite window. */
final class SuiteConnectionListener implements ConnectionListener {
	private SystemInspector frame;

	SuiteConnectionListener(SystemInspector frame) {
		this.frame = frame;
	}

	@Override
	public final void select(AuthoredVersionedResource resource) {
		frame.oslcSuite = resource;
	}
}
