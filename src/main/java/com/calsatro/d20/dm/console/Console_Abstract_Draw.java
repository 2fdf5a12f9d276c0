/*
 * Gives every console built on it the same start menu icon; subclasses supply the rest of the
 * console's behavior.
 */
package com.calsatro.d20.dm.console;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.console.Console_Abstract;

import javax.swing.Icon;

/**
 * Base of the consoles of the "Draw Tools", which edit the map: they show the tools' icon.
 */
public abstract class Console_Abstract_Draw extends Console_Abstract {

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.EFFECTS_ICON;
	}
}
