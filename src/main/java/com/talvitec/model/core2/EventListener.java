package com.talvitec.model.core2;

/** Hears property and structure changes of an element and of the elements inheriting from it. */
public interface EventListener {
    void propertyChanged(Property source, String name, Object oldValue, Object newValue);

    void afterInsertion(Node parent, Node node);

    void afterMove(Node parent, Node node);

    void afterRemoval(Node parent, Node node);
}
