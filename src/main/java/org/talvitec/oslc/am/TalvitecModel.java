package org.talvitec.oslc.am;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.talvitec.oslc.AuthoredVersionedResource;

/** A timed-automata model kept on an OSLC server. */
@OslcNamespace("http://talvitec.org/ns/oslc#")
@OslcName("Model")
@OslcResourceShape(title = "Model", describes = "http://talvitec.org/ns/oslc#Model")
public class TalvitecModel extends AuthoredVersionedResource {
}
