package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Document;

import java.util.ArrayList;

/** Visits a document and adds a problem for each pair of overlapping elements. */
final class OverlapChecker extends AbstractVisitor {
    private final SystemInspector frame;
    private final ArrayList problems;

    OverlapChecker(SystemInspector frame, ArrayList problems) {
        this.frame = frame;
        this.problems = problems;
    }

    @Override
    public final void visitDocument(Document document) {
        throw new UnsupportedOperationException("not written yet");
    }
}
