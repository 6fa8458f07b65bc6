/*
 * Hands each branch point met while walking a template to the owning handler's addElement.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.BranchPoint;

final class BranchPointVisitor extends AbstractVisitor {
    private BranchPointHandler owner;

    BranchPointVisitor(BranchPointHandler handler) {
        owner = handler;
    }

    public final void visitBranchPoint(BranchPoint branchPoint) {
        owner.addElement(branchPoint);
    }
}
