/*
 * Keeps a drawing editor's element table in step with the branch points of a template. Visitors
 * add or remove every branch point found while walking a template. Listeners on each element's
 * branch point, and on that branch point's x and y properties, report later changes. Highlighting
 * writes the flag into the table and marks that entry dirty in the editor.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;

public final class BranchPointHandler extends AbstractElementHandler {
    public BranchPointHandler() {
        super(12, 5);
    }

    @Override
    public final void registerBranchPoints(AbstractTemplate template) {
        template.acceptSafe(new BranchPointVisitor(this));
    }

    @Override
    public final void unregisterBranchPoints(AbstractTemplate template) {
        template.acceptSafe(new BranchPointRemovalVisitor(this));
    }

    @Override
    public final void attachElement(Element element) {
        // The element's "#branchpoint" property must hold an Element; detachElement removes the
        // same three listeners from the same places.
        Element branchPoint = (Element)element.getPropertyValue("#branchpoint");
        branchPoint.addListener(changeListener);
        branchPoint.getProperty("x").addListener(changeListener);
        branchPoint.getProperty("y").addListener(changeListener);
    }

    @Override
    public final void detachElement(Element element) {
        Element branchPoint = (Element)element.getPropertyValue("#branchpoint");
        branchPoint.removeListener(changeListener);
        branchPoint.getProperty("x").removeListener(changeListener);
        branchPoint.getProperty("y").removeListener(changeListener);
    }

    @Override
    public final void setHighlighted(ElementTable elementTable, int index, boolean highlighted) {
        elementTable.setHighlighted(index, highlighted);
        editor.markDirty(index);
    }
}
