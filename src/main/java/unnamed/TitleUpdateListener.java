/*
 * Sets the frame title whenever a property named "#name" changes; changes to any other property
 * are ignored.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;

final class TitleUpdateListener extends AbstractEventListener {
    private SystemInspector frame;

    TitleUpdateListener(SystemInspector systemInspector) {
        frame = systemInspector;
    }

    public final void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
        if ("#name".equals(name)) {
            String title = (String) newValue;

            // Off macOS, a non-blank name gets the product suffix, and a blank or missing name
            // becomes the product name alone. On macOS, only a null or empty name is replaced, by
            // "Untitled".
            if (!UiBuilder.isMacOSX()) {
                if (title != null && !title.isBlank()) {
                    title = title + " - TALVITEC";
                } else {
                    title = "TALVITEC";
                }
            } else if (title == null || title.length() == 0) {
                title = "Untitled";
            }

            frame.setTitle(title);
        }
    }
}
