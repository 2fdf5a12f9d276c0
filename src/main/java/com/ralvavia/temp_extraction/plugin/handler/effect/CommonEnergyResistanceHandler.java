/*
 * Computes the current impact of an effect on one target, as a USAGE handler that accepts any game
 * system, feature type, target and group. calculate and calculateReapply both run
 * calculateTotalDelta, which works on the impact entry that impactData keeps under the effect's
 * processing id. It detects evasion from the creature's feat and the save setup, takes a base
 * value from the effect's expression or calculated action value, scales it by the save or attack
 * result, subtracts energy resistance for the effect's modify type, and writes the result back as
 * the entry's current impact. Flags on that entry (save calculation performed, expression
 * calculated, ER calculation performed) decide which of these steps run.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureElementalResistance;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.feat.Feat_Evasion;

import org.springframework.stereotype.Service;

@Service
public class CommonEnergyResistanceHandler extends BasicFeatureEffectHandler {

    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");
        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");

        key = "RESISTANCE_HANDLER";
        handlerType = FeatureEffectHandler.HandlerType.USAGE;
    }

    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger trigger) {
        calculateTotalDelta(impactData, creatureInPlay, inProgress, currentEffectToHandle);
    }

    @Override
    public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect effect, FeatureEffectTrigger currentTrigger) {
        calculateTotalDelta(impactData, target, inProgress, effect);
    }

    private void calculateTotalDelta(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffect effect) {
        int subDelta;
        // Evasion is null when the creature lacks the feat; both evasion checks below test for
        // null first.
        Feat_Evasion evasion = creatureInPlay.getTemplate().getFeats().accessFeat_Evasion();
        // Starts at 1 and keeps that value if the rules lookup throws, for example when the field
        // is missing or the cast to Byte fails.
        byte REF = 1;
        try {
            REF = (Byte) Rules.getInstance().getFieldValue("Rules.Save.EVASION_SAVE");
        } catch (Exception e) {
            // ignored
        }
        boolean isEvasion = false;
        boolean isImproved = false;
        boolean isOverrideMinimumDamage = inProgress.isOverrideMinimumDamage();
        // The use-save name is compared case-insensitively against "primary", "secondary" and
        // "both"; any other name skips both evasion checks.
        String saveType = impactData.getEffectsImpacted().get(effect.getProcessingId()).getEffect().getUseSave().getName();
        String saveResult = "";

        // Section: Evasion/Improved Evasion
        if (!impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed()) {
            // Evasion detection and save result selection run only until the save calculation is
            // performed; after that saveResult stays empty.
            if (saveType.equalsIgnoreCase("primary")
                    || saveType.equalsIgnoreCase("both")) {
                byte st = inProgress.getBehavior().getFeatureUsage().getPrimarySave().getSaveType();
                // A reflex primary save grants evasion whatever its result, while a reflex
                // secondary save grants it only when the selected result is "half".
                if (st == REF && null != evasion) {
                    isEvasion = true;
                    isImproved = evasion.isImproved();
                }
            }
            saveResult = selectSaveResult(impactData, inProgress, effect);
            if (saveType.equalsIgnoreCase("secondary")
                    || saveType.equalsIgnoreCase("both")) {
                byte st = inProgress.getBehavior().getFeatureUsage().getSecondarySave().getSaveType();
                if (st == REF && null != evasion) {
                    if (saveResult.equalsIgnoreCase("half")) {
                        isEvasion = true;
                        isImproved = evasion.isImproved();
                    }
                }
            }
        }

        // This part defines delta;
        subDelta = 0;
        // Once the expression is marked calculated, subDelta stays 0 here and only the
        // save-calculated branch below can replace it with the stored impact.
        if (!impactData.getEffectsImpacted().get(effect.getProcessingId()).isExpressionCalculated()) {
            if (effect.isRollEachTime()) {
                if (effect.getProcessedExpression() != null
                        && !impactData.getEffectsImpacted().get(effect.getProcessingId()).isExpressionCalculated()) {
                    // Marking the expression calculated means a later call for the same entry
                    // skips this evaluation and starts from 0.
                    subDelta = app.accessScriptManager().evalExpression(creatureInPlay.getTemplate(), effect.getProcessedExpression(), effect, inProgress);
                    impactData.getEffectsImpacted().get(effect.getProcessingId()).setExpressionCalculated(true);
                } else if (effect.getActionValue().isExpression()) {
                    subDelta = impactData.getEffectsImpacted().get(effect.getProcessingId()).getCurrentEffectImpact();
                } else if (effect != null) {
                    if (effect.getCalculatedActionValue() != null) {
                        subDelta = effect.getCalculatedActionValue();
                    } else {
                        subDelta = 0;
                    }
                }
            } else {
                if (effect.getCalculatedActionValue() == null) {
                    subDelta = 0;
                }
                else if (effect.getModifyGroup().equals("Inert")) {
                    subDelta = 0;
                }
                else {
                    subDelta = effect.getCalculatedActionValue();
                }
            }
        }

        // Section: ER
        if (!impactData.getEffectsImpacted().get(effect.getProcessingId()).isERCalculationPerformed()) {
            // Scaling runs when the usage has a saving throw not yet calculated, or when it has
            // attack data and the entry records an attack roll.
            if ((inProgress.getBehavior().getFeatureUsage().hasSavingThrow()
                    && !impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed())
                    || (null != inProgress.getBehavior().getFeatureUsage().getAttackDataHolder()
                    && impactData.getEffectsImpacted().get(effect.getProcessingId()).isAttackRoled())) {
                // Without a save result for this round, only improved evasion changes the value: a
                // base of 9 becomes 9 / 2 = 4 by integer division.
                if ((saveResult == null || saveResult.isEmpty())
                        || !impactData.getEffectsImpacted().get(effect.getProcessingId()).isCurretRoundSaveResult()) {
                    if (isImproved) {
                        subDelta = subDelta / 2;
                        subDelta = checkMinimalDamageForHalfSave(subDelta);
                    }
                } else {
                    // With this round's save result, evasion, improved evasion or the
                    // minimum-damage override zero the value. Otherwise "half" halves it, so 7
                    // becomes 3, "negates" zeroes it, and any other result leaves it unchanged.
                    if (isEvasion || isImproved || isOverrideMinimumDamage) {
                        subDelta = 0;
                    } else if (saveResult.equalsIgnoreCase("half")) {
                        subDelta = subDelta / 2;
                        subDelta = checkMinimalDamageForHalfSave(subDelta);
                    } else if (saveResult.equalsIgnoreCase("negates")) {
                        subDelta = 0;
                    }
                }
                // Any zero here, including a base that was already zero, marks the entry as
                // negated.
                if (subDelta == 0) {
                    impactData.getEffectsImpacted().get(effect.getProcessingId()).setNegated(true);
                }
            } else if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed()) {
                // When the save calculation has already been performed, the previously stored
                // impact replaces the freshly derived base.
                subDelta = impactData.getEffectsImpacted().get(effect.getProcessingId()).getCurrentEffectImpact();
            }

            // Section: Applying ER here;
            if (!effect.getModifyType().equals("None")
                    && !impactData.getEffectsImpacted().get(effect.getProcessingId()).isERCalculationPerformed()
                    && subDelta > 0) {
                subDelta = applyResistance(creatureInPlay, subDelta, effect.getModifyType());
            }
        }
        // Written on every call, so when the ER calculation was already performed this stores the
        // value from the delta section alone, which is 0 if the expression was also already
        // calculated.
        impactData.getEffectsImpacted().get(effect.getProcessingId()).setCurrentEffectImpact(subDelta);
    }

    /**
     * Only a negative value is replaced, by the configured minimal damage for a half save; if that
     * rules lookup throws, the value becomes 0 instead. For example -5 halves to -2 and is then
     * replaced.
     */
    private int checkMinimalDamageForHalfSave(int subDelta) {
        if (subDelta < 0) {
            try {
                subDelta = (Integer) Rules.getInstance().getFieldValue("Rules.Save.MINIMAL_DAMAGE_FOR_HALF_SAVE");
            } catch (Exception e) {
                subDelta = 0;
            }
        }
        return subDelta;
    }

    /**
     * Takes the primary save result if the entry saved against the primary save, else the
     * secondary one, else the attack result type; a null result becomes an empty string.
     */
    private String selectSaveResult(CreaturesFeatureImpactData impactData, FeatureBehaviorInProgress inProgress, FeatureEffect effect) {
        String saveResult = "";
        if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isSavedPrimary()) {
            saveResult = inProgress.getBehavior().getFeatureUsage().getPrimarySave().getSaveResult();
        } else if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isSavedSecondary()) {
            saveResult = inProgress.getBehavior().getFeatureUsage().getSecondarySave().getSaveResult();
        } else if (inProgress.getBehavior().getFeatureUsage().getAttackDataHolder() != null) {
            saveResult = inProgress.getBehavior().getFeatureUsage().getAttackDataHolder().getResultType();
        }
        if (saveResult == null) {
            saveResult = "";
        }
        return saveResult;
    }

    private int applyResistance(AbstractCreatureInPlay creatureInPlay, int subDelta, String type) {
        // Looks up the creature's resistance for the modify type and lets
        // CreatureElementalResistance.applyResistance reduce the value.
        CreatureElementalResistance resistance = creatureInPlay.getTemplate().getER();
        subDelta = CreatureElementalResistance.applyResistance(subDelta, resistance.accessResistance(type));
        return subDelta;
    }

}
