package unnamed;

import com.talvitec.model.system.TalvitecSystem;

import java.util.ArrayList;
import java.util.List;

/** Picks which choices a random run may take, following the trace it consumes. */
public abstract class ChoiceFilter extends TraceConsumer {

    protected ChoiceFilter(final DocumentHolder model) {
        super(model);
    }

    public abstract void setSystem(TalvitecSystem system);

    // Indices into choices of the transitions that may be taken.
    public abstract ArrayList<Integer> filter(List choices);
}
