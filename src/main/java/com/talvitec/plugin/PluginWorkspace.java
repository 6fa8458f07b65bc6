package com.talvitec.plugin;

import java.awt.Component;

import javax.swing.Icon;

/**
 * One tab of a plugin: the main window shows its component under its title, placed by its
 * priority among the other tabs.
 */
public interface PluginWorkspace {
    String getTitle();

    Icon getIcon();

    String getTitleToolTip();

    Component getComponent();

    int getPriority();
}
