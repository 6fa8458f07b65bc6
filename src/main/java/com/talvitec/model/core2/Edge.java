package com.talvitec.model.core2;

/**
 * An edge: "source" and "target" hold a Location or BranchPoint, labels are "select", "guard",
 * "synchronisation" and "assignment", "nails" a list of java.awt.Point.
 */
public class Edge extends Node {
    @Override
    protected String getKind() {
        return "#edge";
    }

    public Node getSource() {
        return (Node) getPropertyValue("source");
    }

    /** The target location, or null when the edge ends in a branch point. */
    public Location getTarget() {
        Object t = getPropertyValue("target");
        return t instanceof Location ? (Location) t : null;
    }

    /** "source -> target" by location names. */
    public String getName() {
        return nameOf(getPropertyValue("source")) + " -> " + nameOf(getPropertyValue("target"));
    }

    private String nameOf(Object node) {
        if (node instanceof Location) {
            String name = (String) ((Location) node).getPropertyValue("name");
            if (name != null && !name.isEmpty())
                return name;
        }
        AbstractTemplate t = getTemplate();
        return node == null || t == null ? "?" : "#" + t.indexOf((Node) node);
    }

    @Override
    public void accept(Visitor visitor) throws Exception {
        visitor.visitEdge(this);
    }
}
