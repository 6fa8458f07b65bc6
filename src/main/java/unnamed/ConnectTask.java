package unnamed;

import com.talvitec.engine.EngineException;

import java.io.IOException;

import java.awt.EventQueue;

import com.talvitec.engine.Engine;

/** Job sent when no rebuild is needed: makes sure the engine is connected and the window knows it. */
final class ConnectTask extends AbstractJob {
    private final SystemInspector inspector;

    ConnectTask(SystemInspector inspector) {
        this.inspector = inspector;
    }

    public final void run(Engine engine) {
        try {
            engine.connect();
        } catch (IOException e) {
            throw new EngineException("Cannot connect to the engine: " + e.getMessage(), e);
        }
        EventQueue.invokeLater(() -> this.inspector.setServerAvailable(true));
    }
}
