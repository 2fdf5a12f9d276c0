/*
 * Builds three editor rows for the attack modifiers: to-hit, damage and grapple.
 */
package com.calsatro.d20.common.game.effect.view;

import com.calsatro.d20.common.game.effect.EffectModifierAttack;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.effect.EffectScoreModifier;

public class CreateEffectView_AttackModifiers extends
		CreateEffectView_AbstractModifiers {

	public String formatName() {
		return "Attack";
	}

	@Override
	protected EffectScoreModifierVC[] declareVCs(EffectModifiers model) {
		EffectScoreModifier[] mods = buildMods(model.getAttackModifiers());
		EffectScoreModifierVC[] vcs = new EffectScoreModifierVC[mods.length];
		for(int i=0; i<vcs.length; i++)
			vcs[i] = new EffectScoreModifierVC(mods[i]);
		return vcs;
	}

	/**
	 * Labels follow the same order as buildMods, so label i sits beside the editor for modifier i.
	 */
	@Override
	protected String[] declareNames() {
		return new String[] {
                "To hit",
                "Damage",
                " Grapple" };
	}
	
	private static EffectScoreModifier[] buildMods(EffectModifierAttack attack) {
		return new EffectScoreModifier[]{
				attack.getToHitModifier(),
				attack.getDamageModifier(),
				attack.getGrappleModifier()
		};
	}

	/**
	 * Rebuilds the array in that same order and reloads editor i from modifier i; initialize must
	 * have run first.
	 */
	public void conformTo(EffectModifiers model) {
		EffectScoreModifier[] mods = buildMods(model.getAttackModifiers());
		for(int i=0; i<_vcs.length; i++)
			_vcs[i].conformTo(mods[i]);
	}

}
