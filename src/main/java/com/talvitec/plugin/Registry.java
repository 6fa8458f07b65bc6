package com.talvitec.plugin;

/**
 * What the main window hands to a plugin's constructor.
 */
public interface Registry {
}
