package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.Node;

/**
 * A part of an LSC template; its type is one of LscTemplate.TYPES. An instance line has "name",
 * "x" and "y" (top of its name box); a message and a condition join "source" and "target"
 * instances at "y" with a "label"; an update sits on its "source" instance at "y"; a prechart is
 * the frame from ("x", "y") to ("x2", "y2").
 */
public class LscElement extends Node {
    private final String type;

    LscElement(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    protected String getKind() {
        return "#" + type;
    }

    @Override
    public String toString() {
        Object name = getPropertyValue(type.equals("instance") ? "name" : "label");
        return name == null || name.toString().isEmpty() ? type : name.toString();
    }
}
