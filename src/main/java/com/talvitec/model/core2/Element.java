package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A model node with named properties. A property left unset is read from the element's prototype;
 * listeners on a prototype also hear the elements that inherit from it.
 */
public class Element implements Cloneable {
    Element parent;
    private Element prototype;
    private LinkedHashMap<String, Property> properties = new LinkedHashMap<>();
    private ArrayList<EventListener> listeners = new ArrayList<>();

    public Element() {
    }

    public Element(Element prototype) {
        this.prototype = prototype;
    }

    public Element getParent() {
        return parent;
    }

    /** The property of the parent's prototype that holds this kind's prototype, e.g. "#template". */
    protected String getKind() {
        return null;
    }

    public Element getPrototype() {
        if (prototype != null)
            return prototype;
        String kind = getKind();
        if (kind != null && parent != null) {
            Element pp = parent.getPrototype();
            Object value = pp == null ? null : pp.getPropertyValue(kind);
            if (value instanceof Element)
                return (Element) value;
        }
        return null;
    }

    public void setPrototype(Element prototype) {
        this.prototype = prototype;
    }

    public Property getLocalProperty(String name) {
        return properties.get(name);
    }

    /** The local property, created unset when missing (it then reads through to the prototype). */
    public Property getProperty(String name) {
        Property p = properties.get(name);
        if (p == null) {
            p = new Property(this, name);
            properties.put(name, p);
        }
        return p;
    }

    public Object getPropertyValue(String name) {
        int depth = 0;
        for (Element e = this; e != null && depth < 64; e = e.getPrototype(), depth++) {
            Property p = e.properties.get(name);
            if (p != null && p.value != null)
                return p.value;
        }
        return null;
    }

    public boolean isPropertyLocal(String name) {
        Property p = properties.get(name);
        return p != null && p.value != null;
    }

    /** Names of the properties set on this element itself. */
    public Collection<String> getPropertyNames() {
        return new ArrayList<>(properties.keySet());
    }

    /** Sets (or with null clears) a local value and tells the listeners when it changed. */
    public Property setProperty(String name, Object value) {
        Property p = getProperty(name);
        Object old = p.value;
        p.value = value;
        if (!Objects.equals(old, value)) {
            if (isVersioned(name))
                touch();
            firePropertyChanged(p, name, old, value);
        }
        return p;
    }

    /**
     * Alternating key/value pairs. A key "a/b/c:d" walks the element-valued properties a and b,
     * then sets property d of property c.
     */
    public void setProperties(Object[] pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Element e = this;
            String[] path = key.split("/");
            for (int j = 0; j < path.length - 1; j++)
                e = (Element) e.getPropertyValue(path[j]);
            String last = path[path.length - 1];
            int colon = last.indexOf(':');
            if (colon > 0) {
                e = e.getProperty(last.substring(0, colon));
                last = last.substring(colon + 1);
            }
            e.setProperty(last, pairs[i + 1]);
        }
    }

    static boolean isVersioned(String name) {
        return !name.startsWith("#") && !name.equals("settings");
    }

    /** Marks the owning document as edited. */
    void touch() {
        if (parent != null)
            parent.touch();
    }

    public void addListener(EventListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** This element's listeners followed by those of its prototypes. */
    private static void collect(Element start, Set<EventListener> into) {
        int depth = 0;
        for (Element e = start; e != null && depth < 64; e = e.getPrototype(), depth++)
            into.addAll(e.listeners);
    }

    void firePropertyChanged(Property p, String name, Object old, Object value) {
        Set<EventListener> all = new LinkedHashSet<>();
        collect(p, all);
        collect(this, all);
        for (EventListener l : all)
            l.propertyChanged(p, name, old, value);
    }

    void fireStructure(int kind, Node parent, Node node) {
        Set<EventListener> all = new LinkedHashSet<>();
        collect(this, all);
        for (EventListener l : all) {
            if (kind == 0)
                l.afterInsertion(parent, node);
            else if (kind == 1)
                l.afterRemoval(parent, node);
            else
                l.afterMove(parent, node);
        }
    }

    public Document getDocument() {
        for (Element e = this; e != null; e = e.getParent())
            if (e instanceof Document)
                return (Document) e;
        return null;
    }

    public AbstractTemplate getTemplate() {
        for (Element e = this; e != null; e = e.getParent())
            if (e instanceof AbstractTemplate)
                return (AbstractTemplate) e;
        return null;
    }

    public int getX() {
        Object x = getPropertyValue("x");
        return x instanceof Number ? ((Number) x).intValue() : 0;
    }

    public int getY() {
        Object y = getPropertyValue("y");
        return y instanceof Number ? ((Number) y).intValue() : 0;
    }

    public void accept(Visitor visitor) throws Exception {
        visitor.visitElement(this);
    }

    public void acceptSafe(Visitor visitor) {
        try {
            accept(visitor);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A copy of this element and what it owns; map records each copied element. */
    Element copy(Map<Element, Element> map) {
        Element c;
        try {
            c = (Element) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        map.put(this, c);
        c.listeners = new ArrayList<>();
        c.properties = new LinkedHashMap<>();
        for (Property p : properties.values()) {
            if (p.getName().equals("#tree.children"))
                continue;
            Property pc = (Property) p.copy(map);
            pc.parent = c;
            c.properties.put(p.getName(), pc);
        }
        return c;
    }

    /** Points property values at the copies of the elements they referred to. */
    void remap(Map<Element, Element> map) {
        for (Property p : properties.values()) {
            if (p.value instanceof Element && map.containsKey(p.value))
                p.value = map.get(p.value);
            p.remap(map);
        }
    }

    static Map<Element, Element> newMap() {
        return new IdentityHashMap<>();
    }
}
