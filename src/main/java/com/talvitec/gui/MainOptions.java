/*
 * Holds the main window's language, font, theme, folder and overlap-check settings, whose field
 * defaults apply before the constructor calls load() for the "main" set.
 */
package com.talvitec.gui;

import java.io.File;
import java.util.Locale;

import unnamed.Options;

/**
 * Options only available in the main window.
 */

public class MainOptions extends Options{

	//Main
	public String language = Locale.getDefault().getLanguage();
	public String font_family = "JetBrains Mono";
	/**
	 * Defaults to the key of the native theme at index 0 of Main.themes.
	 */
	public String theme = Main.themes[0].key;

	//Locations
	public File currentDir = new File(System.getProperty("user.dir"));
	public File exportDir = new File(System.getProperty("user.dir"));
	public File importDir = new File(System.getProperty("user.dir"));

	//System Editor
	public boolean checkOverlaps = true;

	public MainOptions(){
		super("main");
		load();
	}
}
