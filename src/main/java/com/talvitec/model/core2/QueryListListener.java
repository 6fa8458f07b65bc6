package com.talvitec.model.core2;

/** Hears queries added to or removed from a query list. */
public interface QueryListListener {
    void queryAdded(Query query, int index);

    void queryRemoved(Query query, int index);
}
