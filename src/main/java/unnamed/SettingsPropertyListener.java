/*
 * Updates the owner panel's options icon whenever a property named settings changes, passing
 * whether the new value is non-null; other property names are ignored.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;

final class SettingsPropertyListener extends AbstractEventListener {

    private QueryEditorPanel owner;

    SettingsPropertyListener(QueryEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void propertyChanged(
            Property source, String name, Object oldValue, Object newValue) {
        if ("settings".equals(name)) {
            owner.updateOptionsIcon(newValue != null);
        }
    }
}
