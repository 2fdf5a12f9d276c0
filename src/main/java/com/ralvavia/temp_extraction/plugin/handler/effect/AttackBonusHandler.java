/*
 * Handles the "Attack Bonus" modify group for the to-hit, to-damage and grapple targets. It rolls
 * dice for compatible effects before calculation, then applies each effect's delta through the
 * base routine, with the reapply flag true only from calculateReapply.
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
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

public class AttackBonusHandler extends BasicFeatureEffectHandler {

	@Override
	public void init(AbstractApp app) {
		super.init(app);
		compatibleGameSystems.add("ALL");
		compatibleFeatureTypes.add("ALL");
		// Only these three targets are claimed, unlike the handlers that accept any target.
		compatibleModifyTargets.add("To Hit");
		compatibleModifyTargets.add("To Damage");
		compatibleModifyTargets.add("Grapple");
		compatibleModifyGroups.add("Attack Bonus");
		// This key identifies the handler and differs from the one AttackSaveHandler registers, so
		// the two can be told apart.
		key = "ATTACK_SAVE_HANDLER";
		handlerType = FeatureEffectHandler.HandlerType.EFFECT;
	}

	@Override
	public void beforeEffectCalculation(FeatureEffectInProgress inProgress) {
		rollDiceForCompatibleEffects(inProgress);
	}

	@Override
	public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay,
			FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle,
			FeatureEffectTrigger currentTrigger) {
		impactEffectAndModifyDelta(impactData, creatureInPlay, currentEffectToHandle, true, currentTrigger);
	}

	@Override
	public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger){
		// Same routine as calculateReapply, with the reapply flag false.
		impactEffectAndModifyDelta(impactData, target, currentEffectToHandle, false, currentTrigger);
	}
}
