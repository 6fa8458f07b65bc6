package org.talvitec.oslc;

import java.net.URI;
import java.util.Date;

import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;

/**
 * An OSLC resource with Dublin Core authoring properties and links to its previous and next
 * versions; the base of the resources the OSLC browser lists.
 */
public class AuthoredVersionedResource extends AbstractResource {

	public AuthoredVersionedResource() {
		super();
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/created")
	public Date getCreated() {
		throw new UnsupportedOperationException("not written yet");
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/modified")
	public Date getModified() {
		throw new UnsupportedOperationException("not written yet");
	}

	@OslcPropertyDefinition("http://open-services.net/ns/core#shortTitle")
	public String getShortTitle() {
		throw new UnsupportedOperationException("not written yet");
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/title")
	public String getTitle() {
		throw new UnsupportedOperationException("not written yet");
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/description")
	public String getDescription() {
		throw new UnsupportedOperationException("not written yet");
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/creator")
	public URI getCreator() {
		throw new UnsupportedOperationException("not written yet");
	}

	@OslcPropertyDefinition("http://talvitec.org/ns/oslc#prevVersion")
	public URI[] getPrevVersions() {
		throw new UnsupportedOperationException("not written yet");
	}

	@OslcPropertyDefinition("http://talvitec.org/ns/oslc#nextVersion")
	public URI[] getNextVersions() {
		throw new UnsupportedOperationException("not written yet");
	}
}
