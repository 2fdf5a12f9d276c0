/*
 * Callback interface through which an implementer receives a chosen SpellTemplate.
 */
package com.calsatro.d20.common.creature.capability;

import com.calsatro.d20.common.game.spell.SpellTemplate;

public interface SpellTemplateChosen {
	public void recognizeSpellTemplateChosen(SpellTemplate template);
}
