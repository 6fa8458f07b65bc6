package unnamed;

import org.eclipse.lyo.oslc4j.core.model.QueryCapability;

/** An entry of the OSLC browser's source box: one query capability of a service provider. */
final class ResourceSource {
	QueryCapability service;

	ResourceSource(QueryCapability service) {
		this.service = service;
	}

	@Override
	public String toString() {
		return service.getTitle() != null ? service.getTitle() : String.valueOf(service.getQueryBase());
	}
}
