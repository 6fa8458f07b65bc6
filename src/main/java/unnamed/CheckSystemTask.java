package unnamed;

import java.util.ArrayList;

import com.talvitec.engine.Engine;
import com.talvitec.model.core2.Document;

/** Job that sends a copy of the document to the engine. */
final class CheckSystemTask extends AbstractJob {
    private final SystemInspector inspector;
    private final Document document;

    CheckSystemTask(SystemInspector inspector, Document document) {
        this.inspector = inspector;
        this.document = document;
    }

    public final void run(Engine engine) {
        this.inspector.checkSystem(this.document, new ArrayList());
    }
}
