/*
 * Specializes the feature library console to list, create and refresh only behaviors of the
 * "Spell" type, with its own title and start-menu icon.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.feature;

import com.calsatro.d20.LAF;
import com.calsatro.d20.dm.DM;

import javax.swing.Icon;

public class Console_SpellFeatureLibrary extends Console_FeatureLibrary {

	public Console_SpellFeatureLibrary(DM dm) {
		// The "Spell" type reaches both the initial load and the table's later refreshes and
		// creations.
		super(dm, "Spell");
	}
	/**
	 * Return a human-readable name for this console.
	 */
	@Override
	public String getName() {
		return "Spell Library";
	}

	/**
	 * Return an icon to display in start menus.
	 */
	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.EFFECTS_ICON;
	}
}
