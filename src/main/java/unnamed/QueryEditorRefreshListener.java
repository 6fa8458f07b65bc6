package unnamed;

import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryListener;
import com.talvitec.model.core2.QueryResult;

final class QueryEditorRefreshListener implements QueryListener {

    private QueryEditorPanel owner;

    QueryEditorRefreshListener(QueryEditorPanel owner) {
        this.owner = owner;
    }

    /**
     * Refreshes the panel only on undo/redo replays; result updates through
     * resultsChanged are ignored.
     */
    @Override
    public final void queryChanged(Query query, boolean replayed) {
        if (replayed) {
            owner.refresh();
        }
    }

    @Override
    public final void resultsChanged(Query query, QueryResult result) {
    }
}
