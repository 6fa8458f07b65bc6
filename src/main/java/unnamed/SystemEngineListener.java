package unnamed;

import com.talvitec.engine.Engine;
import com.talvitec.engine.EngineOptions;
import java.awt.EventQueue;

/** The main window's engine: reports connection and option changes to the window. */
final class SystemEngineListener extends Engine {
    private final SystemInspector inspector;

    SystemEngineListener(SystemInspector inspector) {
        this.inspector = inspector;
    }

    // Options go to the Options menu and the query editor, then the document's settings are checked against them.
    @Override
    protected void serverAvailable(final EngineOptions options) {
        EventQueue.invokeLater(() -> {
            if (inspector.optionsMenuHelper != null)
                inspector.optionsMenuHelper.setEngineOptions(options);
            inspector.setServerAvailable(true);
            inspector.queriesTab.setEngineOptions(options);
            if (inspector.optionsMenuHelper != null && inspector.getDocument() != null)
                inspector.applyOptions();
        });
    }

    @Override
    protected void serverUnavailable(final String reason) {
        EventQueue.invokeLater(() -> inspector.setServerAvailable(false));
    }
}
