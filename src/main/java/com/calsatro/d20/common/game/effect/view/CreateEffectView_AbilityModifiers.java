/*
 * Builds one editor row per ability score, with the count taken from the rules' full ability names
 * and the labels from the short ability names.
 */
package com.calsatro.d20.common.game.effect.view;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.effect.EffectModifierAbilityScores;
import com.calsatro.d20.common.game.effect.EffectModifiers;

public class CreateEffectView_AbilityModifiers extends
		CreateEffectView_AbstractModifiers {

	public String formatName() {
		return "Ability";
	}

	@Override
	protected EffectScoreModifierVC[] declareVCs(EffectModifiers model) {
		EffectModifierAbilityScores abilities = model.getAbilityScoresModifiers();
		
		String[] FULL_NAMES = new String[0];
		try {
			FULL_NAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.FULL_NAMES");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If the rules lookup fails the array stays empty and no rows are built; the short NAMES
		// list needs at least as many entries, since initialize labels row i with NAMES[i].
		EffectScoreModifierVC[] vcs = new EffectScoreModifierVC[FULL_NAMES.length];
		for(byte i=0; i<vcs.length; i++)
			vcs[i] = new EffectScoreModifierVC(abilities.accessModifier(i));
		
		return vcs;
	}

	@Override
	protected String[] declareNames() {
		String[] NAMES = new String[0];
		
		try {
			NAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return NAMES;
	}

	public void conformTo(EffectModifiers model) {
		EffectModifierAbilityScores abilities = model.getAbilityScoresModifiers();
		// The byte index is passed straight to accessModifier, so editor i is reloaded from
		// ability i.
		for(byte i=0; i<_vcs.length; i++)
			_vcs[i].conformTo(abilities.accessModifier(i));
	}
}
