package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.BranchPoint;

/** Mirror of BranchPointVisitor: removes each visited branch point from the owner's table. */
final class BranchPointRemovalVisitor extends AbstractVisitor {
    private final BranchPointHandler owner;

    BranchPointRemovalVisitor(BranchPointHandler handler) {
        owner = handler;
    }

    public final void visitBranchPoint(BranchPoint branchPoint) {
        owner.removeElement(branchPoint);
    }
}
