package org.talvitec.oslc.qm;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.talvitec.oslc.AuthoredVersionedResource;

/** A test suite on an OSLC server, the target of generated test cases. */
@OslcNamespace("http://talvitec.org/ns/oslc#")
@OslcName("TestSuite")
@OslcResourceShape(title = "Test suite", describes = "http://talvitec.org/ns/oslc#TestSuite")
public class TalvitecSuite extends AuthoredVersionedResource {
}
