package com.talvitec.model.core2;

/** A timed-automaton template holding locations, branch points and edges. */
public class Template extends AbstractTemplate {
    /** A location owned by this template but not inserted yet. */
    public Location createLocation() {
        Location l = new Location();
        l.parent = this;
        return l;
    }

    public Edge createEdge() {
        Edge e = new Edge();
        e.parent = this;
        return e;
    }

    public BranchPoint createBranchPoint() {
        BranchPoint b = new BranchPoint();
        b.parent = this;
        return b;
    }
}
