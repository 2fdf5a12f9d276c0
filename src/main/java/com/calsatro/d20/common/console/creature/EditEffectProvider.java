/*
 * Lets effect-editing sub-bodies reach the dialog that owns an effect: the app, the effect
 * template, its modifiers as a live object or as a copy, a reset, and the owning decision.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.spell.SpellEffectTemplate;
import com.calsatro.d20.common.lf.BodyReplacer;

public interface EditEffectProvider extends BodyReplacer {
	AbstractApp accessApp();

	EffectModifiers copyEffectModifiers();
	EffectModifiers accessEffectModifiers();
	void assignEffectModifiers(EffectModifiers modifiers);
	SpellEffectTemplate accessEffect();
	void resetEffect();

	DecisionVC provideDecision();
}
