/*
 * Records the changed parent from each hierarchy event as the component of the owner's engine
 * options menu.
 */
package unnamed;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

final class HierarchyParentListener implements HierarchyListener {

    private QueryEditorPanel owner;

    HierarchyParentListener(QueryEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void hierarchyChanged(HierarchyEvent e) {
        owner.engineOptionsMenu.component = e.getChangedParent();
    }
}
