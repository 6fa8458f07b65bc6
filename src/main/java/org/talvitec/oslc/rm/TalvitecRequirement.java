package org.talvitec.oslc.rm;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.talvitec.oslc.AuthoredVersionedResource;

/** A requirement on an OSLC requirements server, as the requirements browser lists it. */
@OslcNamespace("http://open-services.net/ns/rm#")
@OslcName("Requirement")
@OslcResourceShape(title = "Requirement", describes = "http://open-services.net/ns/rm#Requirement")
public class TalvitecRequirement extends AuthoredVersionedResource {
}
