/*
 * Binds one process of a TalvitecSystem to its template, looked up by name in the system's
 * document, and at construction wraps each edge and location of that template in a SystemEdge or
 * SystemLocation numbered in template order. These indices are what getEdge and getLocation look
 * up, so they follow the order in which the template lists its nodes.
 */
package com.talvitec.model.system;

import com.talvitec.model.Translator;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Template;
import java.util.ArrayList;

/** One process of a system: an instance of a template. */
public final class Process {
    private final TalvitecSystem system;
    private final int index;
    private final String name;
    private final String templateName;
    private final Template template;
    private final ArrayList edges = new ArrayList();
    private final ArrayList locations = new ArrayList();

    Process(TalvitecSystem system, int index, String name, String templateName) {
        this.system = system;
        this.index = index;
        this.name = name;
        this.templateName = templateName;
        // A missing document, an unknown name or a template that is not a Template leaves template
        // null, and then the edge and location lists stay empty.
        AbstractTemplate t = system.getDocument() == null ? null : system.getDocument().findTemplate(templateName);
        this.template = t instanceof Template ? (Template) t : null;
        if (template != null)
            for (Node n = template.getFirst(); n != null; n = n.getNext()) {
                // Each wrapper gets the current list size as its index, so edges and locations are
                // numbered separately from 0; branch points and other nodes are skipped.
                if (n instanceof Edge)
                    edges.add(new SystemEdge(this, edges.size(), (Edge) n));
                else if (n instanceof Location)
                    locations.add(new SystemLocation(this, locations.size(), (Location) n));
            }
    }

    public String getName() {
        return name;
    }

    public Translator getTranslator() {
        // A new EmptyTranslator on each call, so names pass through unchanged.
        return new EmptyTranslator();
    }

    public Template getTemplate() {
        return template;
    }

    public String getTemplateName() {
        return templateName;
    }

    public TalvitecSystem getSystem() {
        return system;
    }

    /** Index in the system, and in every state's location vector. */
    public int getIndex() {
        return index;
    }

    /** The SystemEdge list, in the template's edge order. */
    public ArrayList getEdges() {
        return edges;
    }

    public SystemEdge getEdge(int index) {
        return (SystemEdge) edges.get(index);
    }

    /** The location with this index in the template's location order. */
    public SystemLocation getLocation(int index) {
        return (SystemLocation) locations.get(index);
    }

    @Override
    public String toString() {
        return name;
    }
}
