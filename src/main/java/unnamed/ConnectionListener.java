package unnamed;

import org.talvitec.oslc.AuthoredVersionedResource;

/** Receives the resource the user opens in an OSLC browser window. */
interface ConnectionListener {

	void select(AuthoredVersionedResource resource);
}
