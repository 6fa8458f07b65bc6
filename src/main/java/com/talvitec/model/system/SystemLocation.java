/*
 * Pairs a process with one location of its template and that location's index, and names it for
 * display by the location's trimmed "name" property, or "#" plus the index.
 */
package com.talvitec.model.system;

import com.talvitec.model.core2.Location;

/** The location one process is in. */
public final class SystemLocation {
    private final Process process;
    private final int index;
    private final Location location;

    SystemLocation(Process process, int index, Location location) {
        this.process = process;
        this.index = index;
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public Process getProcess() {
        return process;
    }

    /** Index in the template's location order. */
    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        Object name = location == null ? null : location.getPropertyValue("name");
        // A blank or missing name falls back to the index: at index 3, a name of "  " prints as
        // "#3", while " idle " prints as "idle".
        return name == null || name.toString().trim().isEmpty() ? "#" + index : name.toString().trim();
    }
}
