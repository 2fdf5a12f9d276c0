/*
 * Rolls saving throws for a feature usage's targets and turns the outcomes into pass/fail results
 * for each effect. beforeFeatureCalculation must run first: it rolls the primary and secondary
 * saves for each target and stores the outcomes, totals and log entries in that creature's impact
 * data. calculate and calculateReapply then read those stored outcomes, inverting them for effects
 * that apply on a passed save. afterApplyTarget writes the rolls to the game log and can remove
 * the creature from an effect's targets. Forced save-or-fail effects skip the rolled outcome and
 * reset the impact data instead.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SavingThrowDataHolder;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreatureImpactedEffect;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.dice.DiceRollResult;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SavingThrowHandler extends BasicFeatureEffectHandler {

	@Override
	public void init(AbstractApp app) {
		super.init(app);

		// Registering "ALL" in each compatibility set keeps the handler from being limited to any
		// game system, feature type, modify target or modify group.
		compatibleGameSystems.add("ALL");
		compatibleFeatureTypes.add("ALL");
		compatibleModifyTargets.add("ALL");
		compatibleModifyGroups.add("ALL");

		key = "SAVING_THROW_HANDLER";
		handlerType = FeatureEffectHandler.HandlerType.USAGE;
	}

	@Override
	public void beforeFeatureCalculation(FeatureBehaviorInProgress inProgress) {
		// Nothing is rolled when the usage defines no saving throw. Direct and triggered targets
		// are merged into a set, so a creature in both lists is rolled for only once.
		if (inProgress.getBehavior().getFeatureUsage().hasSavingThrow()) {
			Set<Long> targets = new HashSet<>(inProgress.accessTargetsUINS());
			targets.addAll(inProgress.accessTriggeredTargetsUINS());

			// A child feature set to use its parent's saving throw rolls nothing here.
			if (inProgress.getChildFeatureData() == null || !inProgress.getChildFeatureData().getSettings().isUseParentSavingThrow()) {
				List<AbstractCreatureInPlay> crs = app.accessCreatures(targets);
				for(AbstractCreatureInPlay creatureInPlay: crs){
					// The two saves are rolled independently. Their return values are dropped
					// because checkSaveFromEffect already stores each outcome in the creature's
					// impact data, where calculateSaveForEffect reads it later.
					if (inProgress.getBehavior().getFeatureUsage().getPrimarySave().hasSavingThrow())
						checkSaveFromEffect(inProgress.getBehavior().getFeatureUsage().getPrimarySave(), creatureInPlay, inProgress, FeatureEffectUseSave.Primary);
					if (inProgress.getBehavior().getFeatureUsage().getSecondarySave().hasSavingThrow())
						checkSaveFromEffect(inProgress.getBehavior().getFeatureUsage().getSecondarySave(), creatureInPlay, inProgress, FeatureEffectUseSave.Secondary);
				}
			}
		}
	}

	@Override
	public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
		calculateSaveForEffect(impactData, target, inProgress, currentEffectToHandle);
	}

	@Override
	public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger effectTrigger) {
		calculateSaveForEffect(impactData, target, inProgress, currentEffectToHandle);
	}

	@Override
	public void afterApplyTarget(FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay creatureInPlay, CreaturesFeatureImpactData impactData) {
		for (CreatureImpactedEffect impacted : impactData.getEffectsImpacted().values()) {
			FeatureEffect effect = impacted.getEffect();

			// Rolls are logged only for effects that are not forced save-or-fail, use a save, and
			// have their save calculation flagged as performed.
			if (!impactData.getEffectsImpacted().get(effect.getProcessingId()).isForcedSaveOrFail()) {
				if (!effect.getUseSave().equals(FeatureEffectUseSave.None)) {

					if (effect.getUseSave().equals(FeatureEffectUseSave.Primary)) {
						if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed())
							app.accessGameLog().addEntry(impactData.getPrimaryRoll());
					}

					if (effect.getUseSave().equals(FeatureEffectUseSave.Secondary)) {
						if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed())
							app.accessGameLog().addEntry(impactData.getSecondaryRoll());
					}
				}
			}

			// A true current-round result on an effect that cancels for saved targets removes this
			// creature from both target lists of every effect in progress with the same processing
			// id.
			if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isCurretRoundSaveResult()
					&& effect.isCancelForTargetIfSaved()) {
				inProgress.getEffectInProgresses().stream().filter(e -> e.getEffect().getProcessingId() == effect.getProcessingId()).forEach(e -> {
					e.removeTarget(creatureInPlay);
					e.removeTriggeredTarget(creatureInPlay);
				});
			}
		}
	}

	private void calculateSaveForEffect(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffect effect) {
		if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isForcedSaveOrFail()) {
			checkForcedSave(impactData, effect);
		} else {
			boolean result = false;

			// Once the save calculation is flagged as performed, the stored current-round result
			// replaces the fresh round outcome. An effect with no save keeps result false going
			// into the inversion below.
			if (!effect.getUseSave().equals(FeatureEffectUseSave.None)) {
				if (effect.getUseSave().equals(FeatureEffectUseSave.Primary))
					if (!impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed())
						result = impactData.isPrimarySaveResultOnRound();

				if (effect.getUseSave().equals(FeatureEffectUseSave.Secondary))
					if (!impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed())
						result = impactData.isSecondarySaveResultOnRound();

				if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed()) {
					result = impactData.getEffectsImpacted().get(effect.getProcessingId()).isCurretRoundSaveResult();
				}
			}

			// Both raw outcomes are copied onto the effect whatever save it uses, because
			// checkForcedSave reads them later.
			impactData.getEffectsImpacted().get(effect.getProcessingId()).setSavedPrimary(impactData.isPrimarySaveResultOnRound());
			impactData.getEffectsImpacted().get(effect.getProcessingId()).setSavedSecondary(impactData.isSecondarySaveResultOnRound());

			// Example: a passed primary save gives result true. With applyOnSavePassed set this
			// becomes false, and a failed save becomes true.
			if (effect.isApplyOnSavePassed()) {
				result = !result;
			}

			impactData.getEffectsImpacted().get(effect.getProcessingId()).setCurretRoundSaveResult(result);
		}
	}

	private void checkForcedSave(CreaturesFeatureImpactData impactData, FeatureEffect effect) {
		if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isForcedSaveOrFail()) {
			// Resets the performed flags, the negation and the HP delta so that the forced outcome
			// starts from scratch.
			impactData.getEffectsImpacted().get(effect.getProcessingId()).setSaveCalculationPerformed(false);
			impactData.getEffectsImpacted().get(effect.getProcessingId()).setERCalculationPerformed(false);
			impactData.getEffectsImpacted().get(effect.getProcessingId()).setNegated(false);
			impactData.setHpDelta(0);

			// Every impacted effect in the map, not only this one, takes this effect's saved
			// primary or secondary flag as its current-round result. It is then inverted when this
			// effect applies on a passed save. With useSave None, only the inversion happens.
			for (Map.Entry<Integer, CreatureImpactedEffect> entry : impactData.getEffectsImpacted().entrySet()) {
				if (effect.getUseSave().equals(FeatureEffectUseSave.Primary)) {
					entry.getValue().setCurretRoundSaveResult(impactData.getEffectsImpacted().get(effect.getProcessingId()).isSavedPrimary());
				} else if (effect.getUseSave().equals(FeatureEffectUseSave.Secondary)) {
					entry.getValue().setCurretRoundSaveResult(impactData.getEffectsImpacted().get(effect.getProcessingId()).isSavedSecondary());
				}

				if (effect.isApplyOnSavePassed()) {
					entry.getValue().setCurretRoundSaveResult(!entry.getValue().isCurretRoundSaveResult());
				}
			}
		}
	}

	private boolean checkSaveFromEffect(SavingThrowDataHolder save, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffectUseSave useSave) {
		// Both templates need their transient references restored before the DC expression and the
		// roll use them. A failure for the caster is ignored.
		creatureInPlay.getTemplate().restoreTransientReferences(app);

		try{
			app.accessCreature(inProgress.getCasterUIN()).getTemplate().restoreTransientReferences(app);
		}catch(Exception e){
			// the caster may no longer be available; the save is still rolled
		}
		
		boolean saved = false;

		// rollEachTime clears only the stored log entry. The cache check below looks at the stored
		// total, not at this entry.
		if (inProgress.getEffectInProgress().isRollEachTime() && creatureInPlay != null) {
			if (!useSave.equals(FeatureEffectUseSave.None)) {
				if (useSave.equals(FeatureEffectUseSave.Primary))
					inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setPrimaryRoll(null);

				if (useSave.equals(FeatureEffectUseSave.Secondary))
					inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setSecondaryRoll(null);
			}
		}

		int total = 0;
		GameLogEntry log = null;

		// A stored total above zero means this save was already rolled for the creature, so the
		// stored outcome is returned without rolling again.
		if (useSave.equals(FeatureEffectUseSave.Primary) && inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).getPrimarySaveResultValue() > 0) {
			saved = inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).getPrimarySaveResultOnRound();
			return saved;
		} else if (useSave.equals(FeatureEffectUseSave.Secondary) && inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).getSecondarySaveResultValue() > 0) {
			saved = inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).getSecondarySaveResultOnRound();
			return saved;
		}

		boolean primary = useSave.getName().equalsIgnoreCase(FeatureEffectUseSave.Primary.getName());
		int expressionResult = 0;

		// The DC is either evaluated as a script expression against the target's template and the
		// in-progress behavior, or taken as a fixed value.
		if (save.getSaveDC().isExpression()) {
			expressionResult = app.accessScriptManager().evalExpression(creatureInPlay.getTemplate(), save.getSaveDC().getExpression(), inProgress, app.accessBinder_CreatureClass());
		} else {
			expressionResult = save.getSaveDC().getValue();
		}

		// A negative DC counts as an automatic save and returns before anything is rolled or
		// stored.
		if (expressionResult < 0) {
			return true;
		}

		DiceRollResult result = creatureInPlay.rollSave(save.getSaveType());

		int raw = Integer.valueOf(result.raw());
		int mod = result.getModifier();
		total = result.resolveResult();

		// A failure while building the log entry is only printed and leaves log null. The outcome
		// is still computed and stored.
		try {
			String saveType = (String) Rules.getInstance().invokeMethod("Rules.Save.getName", save.getSaveType());
			boolean isPublic = Rules.getInstance().getAbstractApp().accessPreferences().accessBoolean("showRolls");
			log = GameLogTokenFactory.buildSaveAgainst(creatureInPlay, raw, new SavingThrow(saveType, mod), expressionResult, isPublic);
		} catch (Exception e) {
			System.out.println("couldn't push to log for reasons " + e);
		}

		// A total equal to or above the DC saves, except on a minimum roll. With DC 15, a total of
		// 17 saves, but a total of 20 on a minimum roll fails.
		if (total >= expressionResult && !result.isMin()) {
			saved = true;
		} else {
			saved = false;
		}

		// The resolved DC number is written back into the usage's primary or secondary save
		// definition.
		if (primary)
			inProgress.getBehavior().getFeatureUsage().getPrimarySave().getSaveDC().setValueOrExpression(expressionResult);
		else
			inProgress.getBehavior().getFeatureUsage().getSecondarySave().getSaveDC().setValueOrExpression(expressionResult);

		// Storing the positive total here is what makes the cache check above return this outcome
		// on later calls.
		if (inProgress.getImpactDataMap().get(creatureInPlay.getUIN()) != null) {
			if (primary) {
				inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setPrimarySaveResultOnRound(saved);
				inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setPrimarySaveResultValue(total);
				inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setPrimaryRoll(log);
			} else {
				inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setSecondarySaveResultOnRound(saved);
				inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setSecondarySaveResultValue(total);
				inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setSecondaryRoll(log);
			}
		} else {
			saved = true;
			inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setPrimaryRoll(log);
		}

		return saved;
	}
}
