package com.talvitec.plugin;

/**
 * A store of shared values that plugins watch.
 */
public interface Repository {
    enum ChangeType {
        UPDATED, RESTRUCTURED, REPLACED, PROPAGATE
    }
}
