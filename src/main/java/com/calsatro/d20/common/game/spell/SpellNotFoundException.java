/*
 * A checked IOException whose message quotes the name of a spell that was not found.
 */
package com.calsatro.d20.common.game.spell;

import java.io.IOException;

public class SpellNotFoundException extends IOException
{
	public SpellNotFoundException(String spellName)
	{
		super("Spell '"+spellName+"' not found");
	}
}
