/*
 * Refreshes the owning query editor panel whenever a popup menu it listens to is about to hide;
 * cancel and show events are ignored.
 */
package unnamed;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class PopupMenuHideListener implements PopupMenuListener {

    private QueryEditorPanel owner;

    PopupMenuHideListener(QueryEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void popupMenuCanceled(PopupMenuEvent e) {
    }

    @Override
    public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        owner.refresh();
    }

    @Override
    public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }
}
