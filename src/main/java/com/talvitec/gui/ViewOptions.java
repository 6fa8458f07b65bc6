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
		load();
	}
}
