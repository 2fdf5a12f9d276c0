/*
 * Registers a handler for effects in the "Ability" modify group, targeting each ability name the
 * rules expose through the "Rules.Ability.NAMES" field. Before effect calculation it rolls dice
 * for the compatible effects. calculate and calculateReapply then apply the effect's delta through
 * the base class, ask the rules to recompute the template's ability scores from the changed
 * values, and clear the template's calculating flag.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.Arrays;
import java.util.List;

public class AbilityScoreEffectsHandler extends BasicFeatureEffectHandler {

	@Override
	public void init(AbstractApp app) {
		super.init(app);
		compatibleGameSystems.add("ALL");
		compatibleFeatureTypes.add("ALL");
		// Starts empty so that when the rules lookup throws, nothing is added, rather than a null
		// reaching addAll.
		String[] abilityNames = new String[0];
		try {
			abilityNames = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
		} catch (Exception e) {
			lg.error(e);
		}
		compatibleModifyTargets.addAll(Arrays.asList(abilityNames));
		compatibleModifyGroups.add("Ability");
		key = "ABILITY_SCORE";
		handlerType = FeatureEffectHandler.HandlerType.EFFECT;		
	}

	@Override
	public List<String> getCompatibleModifyTargets() {
		// Re-reads the names on every call and adds only those not already listed, so repeated
		// calls leave no duplicates; the returned list is the handler's own field, not a new list.
		String[] abilityNames = new String[0];
		try {
			abilityNames = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
		} catch (Exception e) {
			lg.error(e);
		}
		for (String abilityName : abilityNames) {
			if (!compatibleModifyTargets.contains(abilityName)) {
				compatibleModifyTargets.add(abilityName);
			}
		}
		
		return compatibleModifyTargets;
	}

	@Override
	public void beforeEffectCalculation(FeatureEffectInProgress inProgress) {
		rollDiceForCompatibleEffects(inProgress);
	}

	@Override
	public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay,
			FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle,
			FeatureEffectTrigger currentTrigger) {
		// The true flag tells the base routine this is a reapply; calculate passes false.
		impactEffectAndModifyDelta(impactData, creatureInPlay, currentEffectToHandle, true, currentTrigger);
		try {
			//recalculate ability scores after the delta was applied
			Rules.getInstance()
					.invokeMethod("Rules.CreatureClass.calculateAbilityScores", creatureInPlay.getTemplate());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The flag is cleared even when the recalculation throws, since that exception is caught
		// just above.
		creatureInPlay.getTemplate().isCalculating(false);
	}

	@Override
	public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target,
			FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle,
			FeatureEffectTrigger currentTrigger) {
		// The recalculation has to follow the delta, or the ability scores would not reflect it.
		impactEffectAndModifyDelta(impactData, target, currentEffectToHandle, false, currentTrigger);
		try {
			//recalculate ability scores after the delta was applied
			Rules.getInstance().invokeMethod("Rules.CreatureClass.calculateAbilityScores", target.getTemplate());
		} catch (Exception e) {
			e.printStackTrace();
		}

		target.getTemplate().isCalculating(false);
	}
}
