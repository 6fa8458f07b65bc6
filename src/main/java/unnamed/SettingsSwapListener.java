/*
 * Moves the owner's settings listener when an element's settings property is replaced. The old
 * settings object stops notifying the menu, the new one starts, and the menu is then rebuilt
 * around it. Clearing the property to null only detaches the listener and does not rebuild.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Property;

final class SettingsSwapListener extends AbstractEventListener {

    private EngineOptionsMenu owner;

    SettingsSwapListener(EngineOptionsMenu owner) {
        this.owner = owner;
    }

    @Override
    public final void propertyChanged(
            Property source, String name, Object oldValue, Object newValue) {
        if ("settings".equals(name)) {
            EngineSettings eset = (EngineSettings) oldValue;
            if (eset != null) {
                eset.removeListener(owner.settingsListener);
            }
            eset = (EngineSettings) newValue;
            if (eset != null) {
                eset.addListener(owner.settingsListener);
                owner.rebuildMenu(eset);
            }
        }
    }
}
