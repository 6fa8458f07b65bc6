package com.talvitec.model.system;

import com.talvitec.model.core2.Location;

/** The location one process is in. */
public final class SystemLocation {
    public Location getLocation() {
        throw new UnsupportedOperationException("not written yet");
    }
}
