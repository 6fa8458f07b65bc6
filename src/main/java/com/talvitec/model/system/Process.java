package com.talvitec.model.system;

import com.talvitec.model.Translator;
import com.talvitec.model.core2.Template;

import java.util.ArrayList;

/** One process of a system: an instance of a template. */
public final class Process {
    public String getName() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Translator getTranslator() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Template getTemplate() {
        throw new UnsupportedOperationException("not written yet");
    }

    /** Index in the system, and in every state's location vector. */
    public int getIndex() {
        throw new UnsupportedOperationException("not written yet");
    }

    /** The SystemEdge list. */
    public ArrayList getEdges() {
        throw new UnsupportedOperationException("not written yet");
    }

    public SystemEdge getEdge(int index) {
        throw new UnsupportedOperationException("not written yet");
    }
}
