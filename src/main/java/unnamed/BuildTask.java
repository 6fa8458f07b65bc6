package unnamed;

import com.talvitec.engine.Engine;
import com.talvitec.model.core2.Document;

/** Job that builds the document into a system on the engine's worker. */
final class BuildTask extends AbstractJob {
    private final SystemInspector inspector;
    private final Document document;

    BuildTask(SystemInspector inspector, Document document) {
        this.inspector = inspector;
        this.document = document;
    }

    public final void run(Engine engine) {
        this.inspector.buildSystem(this.document);
    }
}
