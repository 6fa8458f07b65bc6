package unnamed;

import org.talvitec.oslc.AuthoredVersionedResource;

/** Opens the model resource chosen in the OSLC model window in the editor. */
final class ModelConnectionListener implements ConnectionListener {
	private SystemInspector frame;

	ModelConnectionListener(SystemInspector frame) {
		this.frame = frame;
	}

	@Override
	public final void select(AuthoredVersionedResource resource) {
		throw new UnsupportedOperationException("not written yet");
	}
}
