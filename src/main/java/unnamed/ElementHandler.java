/*
 * Base for handlers that mirror model elements of one kind into a drawing editor's element table.
 * attachTemplate or attachLscTemplate must run first: they set the editor and the kind that every
 * add, remove, update and focus call relies on, then pass the document's template to the
 * subclass's attachElement. The add, update and remove methods look up the table for the element's
 * template, change the entry and mark its index dirty in the editor. initElement is where
 * subclasses fill in an entry.
 */
package unnamed;

import com.talvitec.model.core2.Constants;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.LscConstants;

import java.awt.Color;

public abstract class ElementHandler implements TemplateAttachable, Constants, LscConstants {
    protected DrawingEditor editor;
    /**
     * Set by attachTemplate or attachLscTemplate; table entries are keyed by object plus kind, so
     * one object can have one entry per kind.
     */
    protected Enum kind;
    /**
     * Passed to ElementTable.add as the entry's sort key.
     */
    private int layer;

    public ElementHandler(int layer) {
        this.layer = layer;
    }

    /**
     * Returns false when the property is missing; a value that is present must be a Boolean, or
     * the cast throws ClassCastException.
     */
    protected static boolean hasTrueProperty(Element element, String name) {
        Object property = element.getPropertyValue(name);

        return property != null && (Boolean) property;
    }

    /**
     * Selection wins over every other state and returns the fixed selected color; focus and
     * highlight both give the brighter base color.
     */
    public Color colorFor(ElementTable elementTable, int idx, Color baseColor) {
        if (elementTable.isSelected(idx)) {
            return SELECTED_COL;
        }

        if (elementTable.isFocused(idx)) {
            return baseColor.brighter();
        }

        if (elementTable.isHighlighted(idx)) {
            return baseColor.brighter();
        }

        return baseColor;
    }

    protected boolean isEnabled() {
        return true;
    }

    public void addElement(Element element) {
        // obtain elements table for this element
        ElementTable elementTable = getTable(element);

        if (elementTable == null) {
            return;
        }

        editor.beginUpdate();
        // If this element and kind are already present, add returns the existing index and only
        // updates its sort key, so the entry is re-initialized rather than duplicated.
        int idx = elementTable.add(element, kind, layer);
        initElement(elementTable, element, idx);
        elementTable.setVisible(idx, isEnabled());
        editor.markDirty(idx);
    }

    public final void removeElement(Element element) {
        // obtain elements table for this element
        ElementTable elementTable = getTable(element);

        if (elementTable == null) {
            return;
        }

        int idx = elementTable.indexOf(element, kind);

        if (idx < 0) {
            return;
        }

        editor.beginUpdate();

        // see if element to be removed is the highlight
        if (elementTable.isHighlighted(idx)) {
            editor.setHighlight(-1);
        }

        // remove element
        editor.markDirty(idx);
        // Marked before removal because afterwards this index belongs to the next entry, which
        // shifts down by one.
        elementTable.remove(idx);
    }

    public final void updateElement(Element element) {
        // obtain elements table for this element
        ElementTable elementTable = getTable(element);

        if (elementTable == null) {
            return;
        }

        int idx = elementTable.indexOf(element, kind);

        if (idx < 0) {
            return;
        }

        editor.beginUpdate();
        // Marked both before initElement changes the entry and after it, so the editor sees the
        // entry in its old state and in its new state.
        editor.markDirty(idx);
        initElement(elementTable, element, idx);
        editor.markDirty(idx);
    }

    protected final void setElementFocused(Enum elementKind, Element element, boolean focused) {
        // obtain elements table for this element
        ElementTable elementTable = getTable(element);

        if (elementTable == null) {
            return;
        }

        // Uses the kind passed in rather than this handler's kind, so a handler can focus entries
        // of another kind.
        int idx = elementTable.indexOf(element, elementKind);

        if (idx < 0) {
            return;
        }

        elementTable.setFocused(idx, focused);
        editor.markDirty(idx);
    }

    protected final ElementTable getTable(Element element) {
        if (element != null) {
            if (editor != null) {
                assert editor != null;
            } else {
                assert editor == null;
            }
        }

        // A null element yields no table, which makes each caller in this class return without
        // doing anything.
        if (element != null) {
            return editor.tableFor(element.getTemplate());
        }

        return null;
    }

    protected int getXPosition(Element element) {
        return element.getX();
    }

    public int getYPosition(Element element) {
        return element.getY();
    }

    @Override
    public final void attachTemplate(TemplateDrawingEditor drawingEditor, TemplateElementKind elementKind, Document document) {
        editor = drawingEditor;
        kind = elementKind;
        this.attachElement((Element) document.getPropertyValue("#template"));
    }

    @Override
    public final void attachLscTemplate(LscDrawingEditor drawingEditor, LscElementKind elementKind, Document document) {
        editor = drawingEditor;
        kind = elementKind;
        this.attachElement((Element) document.getPropertyValue("#lscTemplate"));
    }

    @Override
    public final void detachTemplate(Document document) {
        this.detachElement((Element) document.getPropertyValue("#template"));
    }

    @Override
    public final void detachLscTemplate(Document document) {
        this.detachElement((Element) document.getPropertyValue("#lscTemplate"));
    }

    public abstract void attachElement(Element element);

    public abstract void detachElement(Element element);

    public abstract void initElement(ElementTable elementTable, Element element, int index);
}
