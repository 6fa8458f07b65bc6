/*
 * Tree node whose children form a doubly linked list through first/last and each child's
 * next/previous links. Insert and remove relink the list, mark the node changed and fire a
 * structure event, while copy and remap recurse through the children in order.
 */
package com.talvitec.model.core2;

import java.util.Map;

/** An element that keeps its children as a linked list. */
public class Node extends Element {
    /**
     * first and last bound this node's child list; next and previous link this node among its
     * siblings.
     */
    private Node first, last, next, previous;

    public Node() {
    }

    public Node(Element prototype) {
        super(prototype);
    }

    public Node getFirst() {
        return first;
    }

    public Node getNext() {
        return next;
    }

    /** Inserts child before ref; a null ref appends. */
    public void insert(Node child, Node ref) {
        link(child, ref);
        touch();
        fireStructure(0, this, child);
    }

    public void remove(Node child) {
        unlink(child);
        touch();
        fireStructure(1, this, child);
    }

    /**
     * Expects child not to sit in any list: its links are overwritten, not detached, and ref must
     * be a child of this node.
     */
    private void link(Node child, Node ref) {
        child.parent = this;
        child.next = ref;
        child.previous = ref == null ? last : ref.previous;
        if (child.previous == null)
            first = child;
        else
            child.previous.next = child;
        if (ref == null)
            last = child;
        else
            ref.previous = child;
    }

    private void unlink(Node child) {
        if (child.previous == null)
            first = child.next;
        else
            child.previous.next = child.next;
        if (child.next == null)
            last = child.previous;
        else
            child.next.previous = child.previous;
        child.next = child.previous = null;
    }

    /** Index of child in this node's list, or -1. */
    public int indexOf(Node child) {
        int i = 0;
        // Counts positions from first, so the third child gives 2.
        for (Node n = first; n != null; n = n.next, i++)
            if (n == child)
                return i;
        return -1;
    }

    @Override
    Element copy(Map<Element, Element> map) {
        Node c = (Node) super.copy(map);
        // Clears any links super.copy carried over, then appends each child's copy so the order
        // matches.
        c.first = c.last = c.next = c.previous = null;
        for (Node n = first; n != null; n = n.next) {
            c.link((Node) n.copy(map), null);
        }
        return c;
    }

    @Override
    void remap(Map<Element, Element> map) {
        super.remap(map);
        for (Node n = first; n != null; n = n.next)
            n.remap(map);
    }
}
