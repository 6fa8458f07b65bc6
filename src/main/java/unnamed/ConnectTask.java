package unnamed;

import com.talvitec.engine.Engine;

/** Job sent when no rebuild is needed: makes sure the engine is connected and the window knows it. */
final class ConnectTask extends AbstractVerifier {
    private final SystemInspector inspector;

    ConnectTask(SystemInspector inspector) {
        this.inspector = inspector;
    }

    public final void run(Engine engine) {
        throw new UnsupportedOperationException("not written yet");
    }
}
