/*
 * Pairs a process name with the LSC template it is built from; getTranslator returns a new
 * EmptyTranslator on every call, so names of this process pass through unchanged.
 */
package com.talvitec.model.lscsystem;

import com.talvitec.model.Translator;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.system.EmptyTranslator;

/** The process built from a scenario (LSC) template. */
public final class LscProcess {
    private final String name;
    private final LscTemplate template;

    public LscProcess(String name, LscTemplate template) {
        this.name = name;
        this.template = template;
    }

    public String getName() {
        return name;
    }

    public Translator getTranslator() {
        return new EmptyTranslator();
    }

    public LscTemplate getTemplate() {
        return template;
    }
}
