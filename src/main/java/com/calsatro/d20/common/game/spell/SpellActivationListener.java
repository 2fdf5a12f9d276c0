/*
 * Callback that receives the spell a GenericSpellTable user double-clicked.
 */
package com.calsatro.d20.common.game.spell;

public interface SpellActivationListener {

	void recognizeSpellActivated(GenericSpell spell);
}
