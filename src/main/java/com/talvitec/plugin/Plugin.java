package com.talvitec.plugin;

/**
 * The class a plugin jar names in its manifest under "Talvitec-Plugin". It is made with a
 * constructor taking the Registry, else with none.
 */
public interface Plugin {
    PluginWorkspace[] getWorkspaces();
}
