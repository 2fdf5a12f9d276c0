/*
 * Callback handed a SpellBeingCast, as SpellCasterConsole does when a spell in its table is
 * activated.
 */
package com.calsatro.d20.common.game.spell;

public interface SpellBeingCastListener 
{
	public void recognizeSpellBeingCast(SpellBeingCast overtSpell);
}
