/*
 * A checked exception that names a spell that is not installed.
 */
package com.calsatro.d20.common.game.spell;

public class SpellNotInstalledException extends Exception
{
	public SpellNotInstalledException(String spellName)
	{
		super("Spell "+spellName+" not installed");
	}
}
