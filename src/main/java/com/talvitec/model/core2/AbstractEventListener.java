package com.talvitec.model.core2;

/** An EventListener whose callbacks do nothing; subclasses override what they need. */
public abstract class AbstractEventListener implements EventListener {
    @Override
    public void propertyChanged(Property source, String name, Object oldValue, Object newValue) {
    }

    @Override
    public void afterInsertion(Node parent, Node node) {
    }

    @Override
    public void afterMove(Node parent, Node node) {
    }

    @Override
    public void afterRemoval(Node parent, Node node) {
    }
}
