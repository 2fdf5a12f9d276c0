/*
 * Decides, per target, whether an effect resolved as an attack hits, acting as a usage handler for
 * every group and target. beforeFeatureCalculation runs first for a feature use and fixes the
 * attack bonus in the AttackDataHolder as a cached number, a processed expression, or both.
 * calculate and calculateReapply then share one routine that either applies a forced outcome or
 * compares a chosen defense against the attack roll. That routine stores the save result, and the
 * opposite attack-passed flag, on the impacted effect. afterApplyTarget later logs stored attack
 * rolls and drops targets that saved from effects that cancel for saved targets.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.MultApplyType;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.AttackDataHolder;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreatureImpactedEffect;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.effect.EffectScoreModifier;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogEntryToken;
import com.calsatro.d20.common.rules.ArmorClassModifiers;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.util.ArrayList;
import java.util.Map;

public class AttackSaveHandler extends BasicFeatureEffectHandler {

	@Override
	public void init(AbstractApp app) {
		super.init(app);
		compatibleGameSystems.add("ALL");
		compatibleFeatureTypes.add("ALL");
		compatibleModifyTargets.add("ALL");
		compatibleModifyGroups.add("ALL");
		key = "ATTACK_BONUS_HANDLER";
		// As a usage handler it works on the feature's attack data and calls no delta routine.
		handlerType = FeatureEffectHandler.HandlerType.USAGE;
	}

	/**
	 * Resolves the attack bonus once per feature use. A plain value is cached directly, and is
	 * also the processed expression that targets rolling each time evaluate. An expression is
	 * cached only when it is not rolled per target.
	 */
	@Override
	public void beforeFeatureCalculation(FeatureBehaviorInProgress inProgress) {
		//usage handler
		if (inProgress.getBehavior().getFeatureUsage().getAttackDataHolder() != null) {
			AttackDataHolder dataHolder = inProgress.getBehavior().getFeatureUsage().getAttackDataHolder();
			// When the expression is rolled per target, no calculated attack is cached here;
			// calculateSaveForEffect evaluates the processed expression instead.
			Integer roll = 0;

			if(dataHolder.getAttackBonus().isExpression()) {
				// Stores the processed expression on the holder; per-target rolling evaluates it
				// later in calculateSaveForEffect.
				dataHolder.setProcessedExpression(app.accessScriptManager().processRollOnceDiceExpressions(dataHolder.getAttackBonus().getExpression(), inProgress));

				if (!dataHolder.isRollEachTime()) {
					roll = app.accessScriptManager().evalExpression(dataHolder.getProcessedExpression(), inProgress);
					FeatureEffect effect = inProgress.getEffectInProgress();
					effect.setDiceAndRolls(effect.getDice(), effect.getRolls(), true);

					if(effect.getDice() != null) {
						System.out.println("dmg dice " + effect.getDice().toString());
					}

					if(effect.getRolls() != null) {
						System.out.println("dmg rolls " + effect.getRolls().total());
					}

					if(effect.getAttackDice() != null) {
						System.out.println("atk dice " + effect.getAttackDice().toString());
					}

					if(effect.getAttackRollResults() != null) {
						System.out.println("atk rolls " + effect.getAttackRollResults().total());
					}

					dataHolder.setCalclulatedAttack(roll);
				}
			} else {
				// Example: a plain bonus of 5 caches 5 and stores "5" as the processed expression,
				// so a per-target evaluation also yields 5.
				dataHolder.setCalclulatedAttack(dataHolder.getAttackBonus().getValue());
				dataHolder.setProcessedExpression(String.valueOf(dataHolder.getAttackBonus().getValue()));
			}
		}
	}

	@Override
	public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target,
			FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle,
			FeatureEffectTrigger currentTrigger) {

		calculateSaveForEffect(impactData, target, inProgress, currentEffectToHandle);
	}
	
	@Override
	public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target,
			FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle,
			FeatureEffectTrigger effectTrigger) {

		calculateSaveForEffect(impactData, target, inProgress, currentEffectToHandle);
	}


	private void calculateSaveForEffect(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay,
			FeatureBehaviorInProgress inProgress, FeatureEffect effect) {

		boolean result = false;
		app.accessCreature(inProgress.getCasterUIN());

		AttackDataHolder dataHolder = inProgress.getBehavior().getFeatureUsage().getAttackDataHolder();

		// Features without attack data leave the impacted effect untouched: no save result or
		// attack flag is written.
		if (dataHolder == null) {
			return;
		}

		// A forced outcome involves no roll, and the rest of this method is skipped.
		if(impactData.getEffectsImpacted().get(effect.getProcessingId()).isForcedSaveOrFail()) {
			checkForcedSave(impactData, effect);
		}else {
			//if effect is Repeat or a clone - roll save each time
			if((effect.isMultipleEffect() && effect.getEffectMultiplyingSettings().getMultApplyType().equals(MultApplyType.Repeat))
					|| (effect.isMultipleEffect() && effect.getEffectMultiplyingSettings().getCloneId() > 1)) {
				dataHolder.setRollEachTime(true);
			}

			// Effects whose save type is not Attack skip the roll and keep result false, which the
			// inversion below may still flip.
			if (effect.getUseSave().equals(FeatureEffectUseSave.Attack) && dataHolder != null) {
				//if the attack was already rolled for this effect, reuse its result
				if(impactData.getEffectsImpacted().get(effect.getProcessingId()).isAttackRoled()) {
					// The attack-passed flag, which the saving throw handler does not overwrite, holds
					// the negated result with the apply-on-save-passed inversion below already in it.
					result = !impactData.getEffectsImpacted().get(effect.getProcessingId()).isAttackPassed() ^ effect.isApplyOnSavePassed();
				}else {

					int rollResult = 0;

					// Per-target rolling evaluates the processed expression against this target's
					// template; otherwise the value cached in beforeFeatureCalculation is used.
					if (dataHolder.isRollEachTime()) {
						System.out.println("sending " + dataHolder.getProcessedExpression() + " for eval");
						rollResult = app.accessScriptManager().evalExpression(creatureInPlay.getTemplate(), dataHolder.getProcessedExpression(),
								inProgress, app.accessBinder_CreatureClass(), true);
						effect.getAttackRollResults();
					} else {
						rollResult = dataHolder.getCalclulatedAttack();
						effect.getAttackRollResults();
					}


					String throwType = dataHolder.getThrowType();
					ArmorClassModifiers ACMods = new ArmorClassModifiers(creatureInPlay.getTemplate(), EffectModifiers.getFinalACModifiers(creatureInPlay));
					int mod = 0;
					boolean show = true;

					// The throw type picks the defense. Normal, touch and flat AC match
					// case-insensitively; any other name must equal a custom defense name exactly.
					if (throwType.equalsIgnoreCase("AC")) {
						show = false;
						mod = ACMods.resolveNormal_Modified();
					}else if (throwType.equalsIgnoreCase("Touch")) {
						show = false;
						mod = ACMods.resolveTouch_Modified();
					}else if (throwType.equalsIgnoreCase("Flat")) {
						show = false;
						mod = ACMods.resolveFlat_Modified();

					}else {
						// Custom values are indexed in the same order as the names; when no name
						// matches, mod stays 0.
						int[] customs = resolveCustomDefenses((CreatureInPlay)creatureInPlay);
						String[] names = app.accessCustomDefense();
						if(names != null) {
							for (int i=0; i<names.length; i++) {
								if (throwType.equals(names[i])) {
									mod = customs[i];
									break;
								}
							}
						}else {
							// With no custom defense names available, an unknown throw type falls
							// back to normal AC.
							mod = ACMods.resolveNormal_Modified();
						}
					}

					ArrayList<GameLogEntryToken> tokens =  new ArrayList<>();	

					boolean useAD = false;
					DM dm = (DM)app;
					useAD = dm.accessPreferences().accessBoolean("useAD");

					if(!useAD) {					
						String s = dm.accessDiceLAF().accessColorName();
					}

					// The defense must strictly exceed the roll for the target to pass: AC 15
					// against a roll of 15 gives false (hit), and against a roll of 14 gives true.
					result = mod > rollResult;

					if(!tokens.isEmpty() && !impactData.getEffectsImpacted().get(effect.getProcessingId()).isAttackRoled()) {
						GameLogEntry log = new GameLogEntry(tokens, "Dice Rolls");
						impactData.setAttackRoll(log);
					}
					// Marks the attack as rolled, so a later call for the same processing id
					// reuses the stored flag instead of rolling again.
					impactData.getEffectsImpacted().get(effect.getProcessingId()).setAttackRoled(true);
				}
			}

			//always 'roll-each-time' for this handler
			dataHolder.setRollEachTime(true);
			//should be inversed - success = !fail!
			if (effect.isApplyOnSavePassed()) {
				// For effects applied on a passed save, the meaning is inverted: a miss (true)
				// becomes false, and a hit becomes true.
				result = !result;
			}

			impactData.getEffectsImpacted().get(effect.getProcessingId()).setCurretRoundSaveResult(result);
			// The attack-passed flag is always the opposite of the save result just stored, which
			// is what the reuse branch above relies on.
			impactData.getEffectsImpacted().get(effect.getProcessingId()).setAttackPassed(!result);
		}
	}

	/**
	 * Clears the save, ER-calculation and negated flags and zeroes the HP delta. It then sets
	 * every impacted effect's round save result from this effect's attack-passed flag when it uses
	 * an Attack save, and flips that result when the effect applies on a passed save.
	 */
	private void checkForcedSave(CreaturesFeatureImpactData impactData, FeatureEffect effect) {
		//no dice roll for that case
		if(impactData.getEffectsImpacted().get(effect.getProcessingId()).isForcedSaveOrFail()) {
			impactData.getEffectsImpacted().get(effect.getProcessingId()).setSaveCalculationPerformed(false);
			impactData.getEffectsImpacted().get(effect.getProcessingId()).setERCalculationPerformed(false);
			impactData.getEffectsImpacted().get(effect.getProcessingId()).setNegated(false);	
			impactData.setHpDelta(0);

			// The loop covers every impacted effect of this target, not only the forced one.
			for(Map.Entry<Integer, CreatureImpactedEffect> entry : impactData.getEffectsImpacted().entrySet()) {
				//-------------------------------
				//if effect is forced save pass/fail option - affect conf effect result
				//-------------------------------
				if(effect.getUseSave().equals(FeatureEffectUseSave.Attack)) {
					entry.getValue().setCurretRoundSaveResult(!impactData.getEffectsImpacted().get(effect.getProcessingId()).isAttackPassed());
				}

				if(effect.isApplyOnSavePassed()) {
					// This flips whatever value each entry holds, including one set in the line
					// above.
					entry.getValue().setCurretRoundSaveResult(!entry.getValue().isCurretRoundSaveResult());
				}
			}
		}
	}

	@Override
	public void afterApplyTarget(FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay creatureInPlay, CreaturesFeatureImpactData impactData) {
		// Runs after a target is applied, once per impacted effect.
		for(CreatureImpactedEffect impacted : impactData.getEffectsImpacted().values()) {
			FeatureEffect effect = impacted.getEffect();

			if(!impactData.getEffectsImpacted().get(effect.getProcessingId()).isForcedSaveOrFail()) {

				//log the attack roll of attack-based effects
				if(!effect.getUseSave().equals(FeatureEffectUseSave.None)) {
					if(effect.getUseSave().equals(FeatureEffectUseSave.Attack)) {
						// Logs the stored attack roll entries only when an Attack-save effect was
						// actually rolled and a log was recorded.
						if(impactData.getEffectsImpacted().get(effect.getProcessingId()).isAttackRoled() && impactData.getAttackRoll() != null) {
							for(GameLogEntry entry : impactData.getAttackRoll()) {
								app.accessGameLog().addEntry(entry);
							}
						}
					}
				}

			}

			//----------------------------------
			//if save performed correctly - recalculate effectInProgress to remove only impacted target
			//----------------------------------
			if(impactData.getEffectsImpacted().get(effect.getProcessingId()).isCurretRoundSaveResult() && effect.isCancelForTargetIfSaved()) {

				//remove target from targeted effect to which is going to be applied
				inProgress
				.getEffectInProgresses()
				.stream()
				.filter(inProgressEffect -> inProgressEffect.getEffect().getProcessingId() == effect.getProcessingId())
				.forEach(inProgressEffect -> {
					// When the target saved and the effect cancels for saved targets, every
					// in-progress effect with the same processing id loses this creature from both
					// its target and triggered-target lists, so the effect is not applied to it.
					inProgressEffect.removeTarget(creatureInPlay);
					//remove the target from the triggered targets as well
					inProgressEffect.removeTriggeredTarget(creatureInPlay);
				});
			}
		}
	}

	/**
	 * Builds three custom defense values, each the template score plus the matching effect
	 * modifier when the creature has effects; for example, a score of 12 with a modifier of 2
	 * gives 14. The template must hold at least three scores.
	 */
	private int[] resolveCustomDefenses(CreatureInPlay creature) {

		short[] scores = creature.getTemplate().getCustomDefense();
		int[] modifiers = new int[3];

		if(creature.hasEffects()) {
			EffectScoreModifier[] ACMods = EffectModifiers.getFinalACModifiers(creature).getCustomModifier();
			for (int i=0; i<ACMods.length; i++) {
				modifiers[i] = ACMods[i].getModifier();
			}
		}
		for (int i=0; i< modifiers.length; i++) {
			modifiers[i]+=scores[i];
		}

		return modifiers;	
	}
}
