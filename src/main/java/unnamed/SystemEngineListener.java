package unnamed;

import com.talvitec.engine.Engine;

/** The main window's engine: reports connection and option changes to the window. */
final class SystemEngineListener extends Engine {
    private final SystemInspector inspector;

    SystemEngineListener(SystemInspector inspector) {
        this.inspector = inspector;
    }
}
