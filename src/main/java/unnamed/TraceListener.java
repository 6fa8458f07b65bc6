/*
 * Receives a trace model's entries: cleared on reset, then told of each entry added or removed.
 */
package unnamed;

import com.talvitec.model.system.symbolic.SymbolicTransition;

public interface TraceListener {
    void clear();

    void add(SymbolicTransition transition);

    void remove(SymbolicTransition transition);
}
