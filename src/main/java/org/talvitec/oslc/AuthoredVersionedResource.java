/*
 * Carries an OSLC resource's Dublin Core authoring fields and its version links as plain fields.
 * Each getter carries an OslcPropertyDefinition, so OSLC4J maps it to that property URI when the
 * resource is read or written. The setters only store the value. The shown subclasses add their
 * own namespace, name and shape annotations.
 */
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
	private Date created;
	private Date modified;
	private String shortTitle;
	private String title;
	private String description;
	private URI creator;
	/**
	 * The version lists start as zero-length arrays rather than null, so a resource with no
	 * versions yields empty arrays until a setter replaces them.
	 */
	private URI[] prevVersions = new URI[0];
	private URI[] nextVersions = new URI[0];

	public AuthoredVersionedResource() {
		super();
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/created")
	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/modified")
	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	@OslcPropertyDefinition("http://open-services.net/ns/core#shortTitle")
	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/creator")
	public URI getCreator() {
		return creator;
	}

	public void setCreator(URI creator) {
		this.creator = creator;
	}

	/**
	 * This property and nextVersion use the project's own namespace rather than Dublin Core.
	 */
	@OslcPropertyDefinition("http://talvitec.org/ns/oslc#prevVersion")
	public URI[] getPrevVersions() {
		return prevVersions;
	}

	/**
	 * The array is stored as given, so a null, or later changes by the caller, show through
	 * getPrevVersions.
	 */
	public void setPrevVersions(URI[] prevVersions) {
		this.prevVersions = prevVersions;
	}

	@OslcPropertyDefinition("http://talvitec.org/ns/oslc#nextVersion")
	public URI[] getNextVersions() {
		return nextVersions;
	}

	public void setNextVersions(URI[] nextVersions) {
		this.nextVersions = nextVersions;
	}
}
