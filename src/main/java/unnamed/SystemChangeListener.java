package unnamed;

import com.talvitec.model.system.TalvitecSystem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Follows the built system: the symbolic simulator tab is usable only with the server and a system that
 * supports symbolic methods (no system counts as symbolic).
 */
final class SystemChangeListener implements PropertyChangeListener {
    private final SystemInspector frame;

    SystemChangeListener(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent e) {
        final TalvitecSystem system = (TalvitecSystem) e.getNewValue();
        final boolean nonSymbolic = system != null && !system.getSupportedMethods().symbolic;
        final int index = frame.tabs.indexOfComponent(frame.symbolicSimulatorTab);
        if (index >= 0)
            frame.tabs.setEnabledAt(index, frame.serverAvailable && !nonSymbolic);
    }
}
