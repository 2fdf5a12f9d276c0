/*
 * Runs the effect scripts of a feature in progress through the app's script manager at several
 * stages. On apply it runs effects executed this round that are not cancel-triggered. On reapply
 * it runs every effect against its triggered or direct targets. After an effect is applied, it
 * runs that effect if it has a script and ran this round. On cancel it runs only the cancelled
 * effect, and only when that effect is cancel-triggered. The handler computes nothing in
 * calculate; all of its work is running scripts.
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

import java.util.ArrayList;
import java.util.List;

public class ScriptHandler extends BasicFeatureEffectHandler {

	@Override
	public void init(AbstractApp app) {
		super.init(app);

		compatibleGameSystems.add("ALL");
		compatibleFeatureTypes.add("ALL");
		compatibleModifyTargets.add("ALL");
		compatibleModifyGroups.add("ALL");

		key = "SCRIPT_HANDLER";
		handlerType = FeatureEffectHandler.HandlerType.EFFECT;
	}

	@Override
	public void apply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress) {
		if (inProgress.getEffectInProgresses() != null && !inProgress.getEffectInProgresses().isEmpty()) {
			inProgress.getEffectInProgresses().forEach(effect -> {
				// Cancel-triggered effects are skipped here so that their scripts run only from
				// cancel.
				if (effect.isExecutedOnThisRound() && effect.getEffect().getTrigger() != FeatureEffectTrigger.OnCancel) {
					app.accessScriptManager().runEffectScript(effect.accessTargets(app), effect);
				}
			});
		}
	}

	@Override
	public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {

	}

	@Override
	public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay,
			FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
		if (inProgress.getEffectInProgresses() != null && !inProgress.getEffectInProgresses().isEmpty()) {
			inProgress.getEffectInProgresses().forEach(effect -> {
				List<AbstractCreatureInPlay> targets = new ArrayList<>();

				// Triggered targets, resolved from their UINs, take precedence over direct
				// targets. The script runs even when both lists are empty, and without checking
				// whether the effect executed this round or what its trigger is.
				if (effect.getTriggeredTargetList() != null && !effect.getTriggeredTargetList().isEmpty()) {
					effect.getTriggeredTargetList().forEach(t -> {
						targets.add(app.accessCreature(t));
					});
				} else if (!effect.accessTargets(app).isEmpty()) {
					targets.addAll(effect.accessTargets(app));
				}

				app.accessScriptManager().runEffectScript(targets, effect);
			});
		}
	}

	@Override
	public void afterApplyEffect(FeatureEffectInProgress effectInProgress) {
		if (effectInProgress.getEffect().getScript() != null && effectInProgress.isExecutedOnThisRound()) {
			app.accessScriptManager().runEffectScript(effectInProgress.accessTargets(app), effectInProgress);
		}
	}

	@Override
	public void cancel(CreaturesFeatureImpactData impactData,
			AbstractCreatureInPlay target,
			FeatureBehaviorInProgress inProgress,
			FeatureEffect currentEffectToHandle,
			FeatureEffectTrigger currentTrigger) {
		inProgress.getEffectInProgresses().forEach(eip -> {
			// Only the effect being cancelled runs, and only if its own trigger is OnCancel. Every
			// other effect in progress is left alone.
			if (eip.getEffect().equals(currentEffectToHandle) &&
					currentEffectToHandle.getTrigger().equals(FeatureEffectTrigger.OnCancel)) {
				app.accessScriptManager().runEffectScript(eip.accessTargets(app), eip);
			}
		});
	}
}
