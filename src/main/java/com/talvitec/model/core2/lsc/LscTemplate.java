package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;

import java.util.Map;

/** A live sequence chart template; its prototype is the document's "#lscTemplate". */
public class LscTemplate extends AbstractTemplate {
    /** Element types, also their XML tags and (with "#") their prototypes' names. */
    public static final String[] TYPES = { "instance", "message", "condition", "update", "prechart" };
    private static final String[] NUMBERS = { "x", "y", "x2", "y2" };
    private static final String[] REFS = { "source", "target" };
    private static final String[] TEXTS = { "name", "label" };

    @Override
    protected String getKind() {
        return "#lscTemplate";
    }

    /** A new element of the given type for this template, not inserted yet. */
    public LscElement create(String type) {
        return new LscElement(type);
    }

    /** Writes the elements into the template's XML element, instance lines first. */
    public void writeXml(org.w3c.dom.Element t, Map<Node, String> ids) {
        for (int pass = 0; pass < 2; pass++)
            for (Node n = getFirst(); n != null; n = n.getNext()) {
                String type = ((LscElement) n).getType();
                if (type.equals("instance") != (pass == 0))
                    continue;
                org.w3c.dom.Element x = t.getOwnerDocument().createElement(type);
                t.appendChild(x);
                ids.put(n, "id" + ids.size());
                x.setAttribute("id", ids.get(n));
                for (String p : NUMBERS)
                    if (n.isPropertyLocal(p))
                        x.setAttribute(p, String.valueOf(n.getPropertyValue(p)));
                for (String p : REFS)
                    if (ids.containsKey(n.getPropertyValue(p)))
                        x.setAttribute(p, ids.get(n.getPropertyValue(p)));
                for (String p : TEXTS)
                    if (n.isPropertyLocal(p))
                        x.setAttribute(p, n.getPropertyValue(p).toString());
            }
    }

    /** Reads one element written by writeXml and appends it; references go through ids. */
    public void readXml(org.w3c.dom.Element x, Map<String, Node> ids) {
        LscElement e = create(x.getTagName());
        for (String p : NUMBERS)
            if (x.hasAttribute(p))
                e.setProperty(p, Integer.parseInt(x.getAttribute(p).trim()));
        for (String p : REFS)
            if (ids.get(x.getAttribute(p)) != null)
                e.setProperty(p, ids.get(x.getAttribute(p)));
        for (String p : TEXTS)
            if (x.hasAttribute(p))
                e.setProperty(p, x.getAttribute(p));
        ids.put(x.getAttribute("id"), e);
        insert(e, null);
    }

    /** Whether e is an LSC element of the given type. */
    public static boolean isType(Element e, String type) {
        return e instanceof LscElement && ((LscElement) e).getType().equals(type);
    }
}
