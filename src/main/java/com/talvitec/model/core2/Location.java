/*
 * A graph node of a template that goes to the visitor's location case and shows its "name"
 * property as its text.
 */
package com.talvitec.model.core2;

/** A location: "name", "invariant", "init", "committed", "urgent", "x", "y". */
public class Location extends Node {
    @Override
    protected String getKind() {
        return "#location";
    }

    @Override
    public void accept(Visitor visitor) throws Exception {
        visitor.visitLocation(this);
    }

    @Override
    public String toString() {
        // An unset name gives an empty label.
        Object name = getPropertyValue("name");
        return name == null ? "" : name.toString();
    }
}
