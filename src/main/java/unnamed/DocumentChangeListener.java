/*
 * Forwards the new value of a property change to the frame's options menu helper; that value must
 * be a Document, or the cast throws.
 */
package unnamed;

import com.talvitec.model.core2.Document;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class DocumentChangeListener implements PropertyChangeListener {
    private SystemInspector frame;

    DocumentChangeListener(SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        frame.optionsMenuHelper.setElement((Document) propertyChangeEvent.getNewValue());
    }
}
