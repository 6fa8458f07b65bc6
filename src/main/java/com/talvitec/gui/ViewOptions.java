/*
 * Holds one view's display toggles, which all default to true. The constructor then replaces them
 * with whatever load() restores for the given name. setLabelVisible maps a label keyword onto one
 * of the label flags.
 */
package com.talvitec.gui;

import unnamed.Options;

/**
 * Grid and label visibility of one view ("editor" or "display").
 */
public class ViewOptions extends Options {
	public boolean showGrid = true;
	public boolean snapToGrid = true;
	public boolean showGuardLabels = true;
	public boolean showSelectionLabels = true;
	public boolean showSyncLabels = true;
	public boolean showUpdateLabels = true;
	public boolean showInvariantLabels = true;
	public boolean showExponentialRateLabels = true;
	public boolean showProbabilityLabels = true;
	public boolean showCommentsLabels = true;

	public ViewOptions(String name) {
		super(name);
		// load() runs after the field initializers have already set the defaults, so loaded values
		// override them rather than being overwritten.
		load();
	}

	// Label names as the View menu and ShowHideAllAction give them.
	public void setLabelVisible(String label, boolean visible) {
		// An unknown keyword reaches the default branch and changes nothing. showGrid and
		// snapToGrid have no keyword and are set only through their fields.
		switch (label) {
		case "guard": showGuardLabels = visible; break;
		case "select": showSelectionLabels = visible; break;
		case "sync": showSyncLabels = visible; break;
		case "assign": showUpdateLabels = visible; break;
		case "invariant": showInvariantLabels = visible; break;
		case "exponentialrate": showExponentialRateLabels = visible; break;
		case "probability": showProbabilityLabels = visible; break;
		case "comments": showCommentsLabels = visible; break;
		default: break;
		}
	}
}
