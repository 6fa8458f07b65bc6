/*
 * Presents a QueryList as a Swing list model and turns the list's command history into list
 * events. The constructor registers the model with the list's command manager. executed, undone
 * and redone then map insert, remove, append, clear and compound commands onto interval events and
 * queryAdded or queryRemoved calls, and set commands reach per-query listeners only on undo and
 * redo. Listeners for the whole list are kept in one list and listeners for a single query in a
 * map keyed by that query; both registration methods ignore duplicates.
 */
package unnamed;

import com.talvitec.model.core2.AppendQueriesCommand;
import com.talvitec.model.core2.ClearQueriesCommand;
import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.CommandListener;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.CompoundCommand;
import com.talvitec.model.core2.InsertQueryCommand;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;
import com.talvitec.model.core2.QueryListListener;
import com.talvitec.model.core2.QueryListener;
import com.talvitec.model.core2.RemoveQueryCommand;
import com.talvitec.model.core2.SetQueryCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

public final class QueryListModel extends AbstractListModel
        implements CommandListener {

    /**
     * Backing list; size and element lookups delegate to it.
     */
    final QueryList queries;

    private final List queryListListeners = new ArrayList();
    /**
     * Maps each query to its own list of QueryListener objects.
     */
    final HashMap queryListeners = new HashMap();

    public QueryListModel(QueryList queries) {
        this.queries = queries;
        // Every command run through this manager, including those from execute, comes back
        // through executed, undone or redone.
        this.queries.getCommandManager().addCommandListener(this);
    }

    /**
     * A listener already present by equals is skipped, so each listener is called once per event.
     */
    public final void addQueryListListener(QueryListListener listener) {
        if (!queryListListeners.contains(listener)) {
            queryListListeners.add(listener);
        }
    }

    /**
     * Creates the query's listener list on first use and skips a listener already in it.
     */
    public final void addQueryListener(QueryListener listener, Query query) {
        queryListeners.putIfAbsent(query, new ArrayList());
        if (!((List) queryListeners.get(query)).contains(listener)) {
            ((List) queryListeners.get(query)).add(listener);
        }
    }

    /**
     * The loop body is empty; the update clause calls queryAdded on each listener in registration
     * order.
     */
    public final void notifyQueryAdded(Query query, int n) {
        for (Iterator iterator = queryListListeners.iterator();
                iterator.hasNext();
                ((QueryListListener) iterator.next()).queryAdded(query, n));
    }

    private void notifyQueryRemoved(Query query, int n) {
        for (Iterator iterator = queryListListeners.iterator();
                iterator.hasNext();
                ((QueryListListener) iterator.next()).queryRemoved(query, n));
    }

    private void notifyQueryChanged(Query query) {
        // Undo and redo of a SetQueryCommand are replays, which is what makes
        // QueryEditorRefreshListener refresh.
        boolean replayed = true;
        // Iterates over an array copy, so changes to the query's listener list during dispatch do
        // not disturb the loop.
        for (QueryListener ql :
                (QueryListener[])
                        ((List) queryListeners.get(query))
                                .toArray(new QueryListener[0])) {
            ql.queryChanged(query, replayed);
        }
    }

    /**
     * Fires a one-row change, so index 3 gives the interval 3 to 3 and views repaint that query.
     */
    public final void fireElementChanged(int index) {
        fireContentsChanged(this, index, index);
    }

    @Override
    public final int getSize() {
        return queries.size();
    }

    public final void execute(Command cmd) {
        queries.getCommandManager().execute(cmd);
    }

    public final Query getQueryAt(int n) {
        return queries.get(n);
    }

    /**
     * Removes queries one at a time straight from the QueryList rather than through execute,
     * firing queryRemoved and a one-row removal for each. The index is looked up afresh for each
     * query because every removal shifts the queries after it.
     */
    public final void clearQueries() {
        Query q;
        int index;
        for (Iterator iterator = queries.toList().iterator(); iterator.hasNext(); ) {
            q = (Query) iterator.next();
            index = queries.indexOf(q);
            queries.remove(index);
            notifyQueryRemoved(q, index);
            fireIntervalRemoved(this, index, index);
        }
    }

    /**
     * SetQueryCommand is not handled here, so the first execution of a set reaches no query
     * listener. An append fires one list interval but no queryAdded calls. Clearing n queries
     * removes rows 0 to n-1, so clearing 5 gives 0 to 4. Compound commands are handled by
     * recursion in their own order.
     */
    public final void executed(CommandManager c, Command cmd) {
        if (cmd instanceof InsertQueryCommand) {
            InsertQueryCommand iqc = (InsertQueryCommand) cmd;
            notifyQueryAdded(iqc.getAddedQuery(), iqc.getIndex());
            fireIntervalAdded(this, iqc.getIndex(), iqc.getIndex());
        } else if (cmd instanceof RemoveQueryCommand) {
            RemoveQueryCommand rqc = (RemoveQueryCommand) cmd;
            notifyQueryRemoved(rqc.getQuery(), rqc.getIndex());
            fireIntervalRemoved(this, rqc.getIndex(), rqc.getIndex());
        } else if (cmd instanceof AppendQueriesCommand) {
            AppendQueriesCommand aqc = (AppendQueriesCommand) cmd;
            fireIntervalAdded(
                    this, aqc.getIntervalStart(), aqc.getIntervalEnd());
        } else if (cmd instanceof ClearQueriesCommand) {
            ClearQueriesCommand cqc = (ClearQueriesCommand) cmd;
            fireIntervalRemoved(this, 0, cqc.numberOfClearedQueries() - 1);
        } else if (cmd instanceof CompoundCommand) {
            for (Command command : ((CompoundCommand) cmd).getCommands()) {
                executed(c, command);
            }
        }
    }

    /**
     * Undo mirrors executed: an insert becomes a removal, a removal becomes an addition at the
     * same index, and append and clear intervals are reversed. Compound commands are unpacked in
     * reverse order.
     */
    public final void undone(CommandManager c, Command cmd) {
        // Set commands reach only the per-query listeners; the list model fires no event for them.
        if (cmd instanceof SetQueryCommand) {
            notifyQueryChanged(((SetQueryCommand) cmd).getQuery());
        } else if (cmd instanceof InsertQueryCommand) {
            InsertQueryCommand iqc = (InsertQueryCommand) cmd;
            notifyQueryRemoved(iqc.getAddedQuery(), iqc.getIndex());
            fireIntervalRemoved(this, iqc.getIndex(), iqc.getIndex());
        } else if (cmd instanceof RemoveQueryCommand) {
            RemoveQueryCommand rqc = (RemoveQueryCommand) cmd;
            notifyQueryAdded(rqc.getQuery(), rqc.getIndex());
            fireIntervalAdded(this, rqc.getIndex(), rqc.getIndex());
        } else if (cmd instanceof AppendQueriesCommand) {
            AppendQueriesCommand aqc = (AppendQueriesCommand) cmd;
            fireIntervalRemoved(
                    this, aqc.getIntervalStart(), aqc.getIntervalEnd());
        } else if (cmd instanceof ClearQueriesCommand) {
            ClearQueriesCommand cqc = (ClearQueriesCommand) cmd;
            // Restores the cleared range 0 to n-1 as added rows.
            fireIntervalAdded(this, 0, cqc.numberOfClearedQueries() - 1);
        } else if (cmd instanceof CompoundCommand) {
            // Sub-commands are undone in reverse order, as CompoundCommand.undo runs them.
            List commands = ((CompoundCommand) cmd).getCommands();
            for (int i = commands.size() - 1; i >= 0; i--) {
                undone(c, (Command) commands.get(i));
            }
        }
    }

    /**
     * Matches executed, plus set commands, which notify per-query listeners as replays.
     */
    public final void redone(CommandManager c, Command cmd) {
        if (cmd instanceof SetQueryCommand) {
            notifyQueryChanged(((SetQueryCommand) cmd).getQuery());
        } else if (cmd instanceof InsertQueryCommand) {
            InsertQueryCommand iqc = (InsertQueryCommand) cmd;
            notifyQueryAdded(iqc.getAddedQuery(), iqc.getIndex());
            fireIntervalAdded(this, iqc.getIndex(), iqc.getIndex());
        } else if (cmd instanceof RemoveQueryCommand) {
            RemoveQueryCommand rqc = (RemoveQueryCommand) cmd;
            notifyQueryRemoved(rqc.getQuery(), rqc.getIndex());
            fireIntervalRemoved(this, rqc.getIndex(), rqc.getIndex());
        } else if (cmd instanceof AppendQueriesCommand) {
            AppendQueriesCommand aqc = (AppendQueriesCommand) cmd;
            fireIntervalAdded(
                    this, aqc.getIntervalStart(), aqc.getIntervalEnd());
        } else if (cmd instanceof ClearQueriesCommand) {
            ClearQueriesCommand cqc = (ClearQueriesCommand) cmd;
            fireIntervalRemoved(this, 0, cqc.numberOfClearedQueries() - 1);
        } else if (cmd instanceof CompoundCommand) {
            for (Command command : ((CompoundCommand) cmd).getCommands()) {
                redone(c, command);
            }
        }
    }

    @Override
    public final Object getElementAt(int index) {
        return queries.get(index);
    }
}
