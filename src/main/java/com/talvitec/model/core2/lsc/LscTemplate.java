package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.AbstractTemplate;

/** A live sequence chart template; its prototype is the document's "#lscTemplate". */
public class LscTemplate extends AbstractTemplate {
    @Override
    protected String getKind() {
        return "#lscTemplate";
    }
}
