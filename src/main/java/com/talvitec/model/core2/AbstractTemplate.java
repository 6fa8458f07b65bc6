package com.talvitec.model.core2;

/** Common base of timed-automaton and LSC templates; "name" and "declaration" are properties. */
public abstract class AbstractTemplate extends Node {
    @Override
    protected String getKind() {
        return "#template";
    }

    @Override
    public void accept(Visitor visitor) throws Exception {
        visitor.visitTemplate(this);
    }

    @Override
    public String toString() {
        Object name = getPropertyValue("name");
        return name == null ? "" : name.toString();
    }
}
