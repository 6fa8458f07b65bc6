/*
 * Coalesces settings changes into one deferred menu update. Each property change whose source has
 * a parent schedules updateSettings on the event queue, unless an update is already pending.
 * pendingUpdate is cleared just before the update runs, so changes after that point schedule
 * another update.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Property;

import javax.swing.SwingUtilities;

final class SettingsRefreshListener extends AbstractEventListener {

    private EngineOptionsMenu owner;

    SettingsRefreshListener(EngineOptionsMenu owner) {
        this.owner = owner;
    }

    @Override
    public final void propertyChanged(
            Property source, String name, Object oldValue, Object newValue) {
        EngineSettings eset = (EngineSettings) source.getParent();
        if (eset != null && !owner.pendingUpdate) {
            owner.pendingUpdate = true;
            SwingUtilities.invokeLater(
                    () -> {
                        owner.pendingUpdate = false;
                        owner.updateSettings(eset);
                    });
        }
    }
}
