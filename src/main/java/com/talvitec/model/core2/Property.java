package com.talvitec.model.core2;

import java.util.Map;

/** One named value of an element; itself an element so it can carry display properties. */
public class Property extends Element {
    private final String name;
    Object value;

    Property(Element owner, String name) {
        this.parent = owner;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The local value, or the inherited one when unset. */
    public Object getValue() {
        if (value != null || parent == null)
            return value;
        return parent.getPropertyValue(name);
    }

    public void setValue(Object value) {
        parent.setProperty(name, value);
    }

    /** The same-named property of the nearest prototype of the owner that has one. */
    @Override
    public Element getPrototype() {
        Element own = super.getPrototype();
        if (own != null || parent == null)
            return own;
        int depth = 0;
        for (Element e = parent.getPrototype(); e != null && depth < 64; e = e.getPrototype(), depth++) {
            Property p = e.getLocalProperty(name);
            if (p != null)
                return p;
        }
        return null;
    }

    @Override
    Element copy(Map<Element, Element> map) {
        Property c = (Property) super.copy(map);
        if (value instanceof EngineSettings)
            c.value = ((EngineSettings) value).copy();
        else if (value instanceof java.util.List)
            c.value = new java.util.ArrayList((java.util.List) value);
        return c;
    }

    @Override
    public String toString() {
        Object v = getValue();
        return v == null ? "" : v.toString();
    }
}
