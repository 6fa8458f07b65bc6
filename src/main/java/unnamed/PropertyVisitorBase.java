package unnamed;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

/**
 * Visits every (element, property name) pair of a prototype element, going on into the
 * prototypes held as property values ("#template", "#location", ...).
 */
abstract class PropertyVisitorBase extends AbstractVisitor {
    public abstract void visitProperty(Element element, String name);

    @Override
    public void visitElement(Element element) {
        walk(element, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    private void walk(Element element, Set<Element> seen) {
        if (!seen.add(element))
            return;
        for (String name : element.getPropertyNames()) {
            visitProperty(element, name);
            Object value = element.getLocalProperty(name).getValue();
            if (value instanceof Element && !(value instanceof Property))
                walk((Element) value, seen);
        }
    }
}
