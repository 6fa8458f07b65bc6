package com.talvitec.model.lscsystem;

import com.talvitec.model.Translator;
import com.talvitec.model.core2.lsc.LscTemplate;

/** The process built from a scenario (LSC) template. */
public final class LscProcess {
    public String getName() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Translator getTranslator() {
        throw new UnsupportedOperationException("not written yet");
    }

    public LscTemplate getTemplate() {
        throw new UnsupportedOperationException("not written yet");
    }
}
