package com.talvitec.gui;

import unnamed.Options;

/**
 * Settings of one OSLC connection: the registry (service provider catalog) URI typed by the user.
 */
public class OSLCOptions extends Options {
	public String registryURI = "";

	public OSLCOptions(String name) {
		super(name);
		load();
	}
}
