/*
 * Handles hit-point effects in the "HP" modify group: temporary HP, maximum HP and fast healing.
 * beforeEffectCalculation rolls dice for compatible effects. calculate and calculateReapply pass
 * the work to the inherited impactEffectAndModifyDelta with the reapply flag false or true. apply
 * then writes the resulting deltas onto the creature's template, and cancel takes them back off.
 * Temp HP and fast healing sum selectFeatureHit over each modify type under their target. Max HP
 * uses the last "HP"-group entry met while iterating the impacted effects, and moves current and
 * maximum HP by one shared amount so that cancel mirrors apply.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreatureImpactedEffect;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.Map;

public class HpBonusHandler extends BasicFeatureEffectHandler {

    /**
     * Group and target names are matched by exact, case-sensitive string equality against each
     * effect's modify group and modify target, and used as keys into the feature's delta maps.
     */
    public static final String GROUP_HP = "HP";
    public static final String TEMP_HP = "Temp HP";
    public static final String MAX_HP = "HP Max";
    public static final String FAST_HEALING = "Fast Healing";

    /**
     * Registers the handler under HP_BONUS_HANDLER for every game system and feature type ("ALL"),
     * but only for the three HP targets and the single HP group. super.init runs before these
     * lists are filled.
     */
    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");

        compatibleModifyTargets.add(TEMP_HP);
        compatibleModifyTargets.add(MAX_HP);
        compatibleModifyTargets.add(FAST_HEALING);

        compatibleModifyGroups.add(GROUP_HP);
        key = "HP_BONUS_HANDLER";
        handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }

    @Override
    public void beforeEffectCalculation(FeatureEffectInProgress inProgress) {
        // Dice of compatible effects are rolled in this pre-calculation hook; calculate itself
        // rolls nothing.
        rollDiceForCompatibleEffects(inProgress);
    }


    @Override
    public void cancel(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        // Each impacted effect dispatches on its own modify target, so the temp HP and fast healing
        // routines can run more than once when several effects share a target. Max HP is cancelled
        // once, as apply adds it once: only on the call for the effect whose entry apply read.
        // Targets other than the three below are ignored.
        boolean maxHpCancelled = false;
        for (Map.Entry<Integer, CreatureImpactedEffect> entry : impactData.getEffectsImpacted().entrySet()) {
            String modTarget = entry.getValue().getEffect().getModifyTarget();
            lg.debug("target temp " + target.getTemplate().getHPTemp());
            if (modTarget.equals(TEMP_HP)) {
                cancelTempHP(impactData, target);
            } else if (modTarget.equals(MAX_HP)) {
                if (!maxHpCancelled) {
                    // cancelMaxHP also requires currentEffectToHandle to be the HP entry it picks,
                    // so on other calls this does nothing even though the flag is set.
                    cancelMaxHP(impactData, target, currentEffectToHandle);
                    maxHpCancelled = true;
                }
            } else if (modTarget.equals(FAST_HEALING)) {
                cancelFastHealing(impactData, target);
            }
        }
    }

    @Override
    public void apply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress) {
        // Each step checks its own target and does nothing when the feature has no matching delta,
        // so one feature can set any mix of temp HP, max HP and fast healing in one call.
        applyTempHP(impactData, creatureInPlay);
        applyMaxHP(impactData, creatureInPlay);
        applyFastHealing(impactData, creatureInPlay);
    }

    /**
     * Runs only when the feature's delta map has an "HP" group with a "Temp HP" target. The total
     * is the sum of selectFeatureHit over each modify type under that target. For example, types
     * giving 5 and 3 yield 8, and temp HP is set to 8 through applyNewHPTemp, cast to short.
     */
    private void applyTempHP(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay) {
        if (impactData.getEffectsDeltaFromFeature().containsKey(GROUP_HP)) {
            Map<String, Map<String, Integer>> group = impactData.getEffectsGroupDeltaFromFeature(GROUP_HP);
            if (group.containsKey(TEMP_HP)) {
                String target = "";
                String type = "";
                int value = 0;
                for (Map.Entry<Integer, CreatureImpactedEffect> entry : impactData.getEffectsImpacted().entrySet()) {
                    if (entry.getValue().getEffect().getModifyGroup().equals(GROUP_HP)) {
                        target = entry.getValue().getEffect().getModifyTarget();
                        type = entry.getValue().getEffect().getModifyType();
                        value = entry.getValue().getEffect().getCalculatedActionValue();
                    }
                }
                int total = 0;
                for (String modType : group.get(TEMP_HP).keySet()) {
                    total += selectFeatureHit(GROUP_HP, TEMP_HP, modType, creatureInPlay, impactData);
                }
                // updatePriorHP is called before the new temp value is set; keep this order.
                creatureInPlay.getTemplate().updatePriorHP();
                lg.debug("applying " + total + " temps");
                creatureInPlay.getTemplate().applyNewHPTemp((short) total);
            } else {
                lg.debug("nothing to apply...");
            }
        }
    }

    /**
     * Takes the target and type of the last "HP"-group impacted effect and zeroes that type's
     * entry in the creature's per-round delta map. It then re-sums every type left under the
     * target and sets temp HP to that sum. Example: entries enhancement 5 and morale 3, with
     * enhancement cancelled, give running totals 0 and 3, so temp HP ends at 3. With no per-round
     * entry for the target, temp HP is left unchanged.
     */
    private void cancelTempHP(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay) {
        String target = "";
        String type = "";
        int value = 0;
        for (Map.Entry<Integer, CreatureImpactedEffect> entry : impactData.getEffectsImpacted().entrySet()) {
            if (entry.getValue().getEffect().getModifyGroup().equals(GROUP_HP)) {
                target = entry.getValue().getEffect().getModifyTarget();
                type = entry.getValue().getEffect().getModifyType();
                value = entry.getValue().getEffect().getCalculatedActionValue();
            }
        }
        lg.debug("t " + target + " | " + type + " | " + value);
        if (creatureInPlay.equals(TEMP_HP)) {
            lg.debug("total " + selectFeatureHit(GROUP_HP, TEMP_HP, type, creatureInPlay, impactData));
        }

        if (creatureInPlay.getTemplate().getCreatureTemplateModifiers().getEffectsImpactedDeltaPerRound().containsKey(GROUP_HP)) {
            if (creatureInPlay.getTemplate().getCreatureTemplateModifiers().getEffectsImpactedDeltaPerRound().get(GROUP_HP).containsKey(target)) {
                if (creatureInPlay.getTemplate().getCreatureTemplateModifiers().getEffectsImpactedDeltaPerRound().get(GROUP_HP).get(target).containsKey(type)) {
                    //reset the delta of this type to 0
                    creatureInPlay.getTemplate().getCreatureTemplateModifiers().getEffectsImpactedDeltaPerRound().get(GROUP_HP).get(target).put(type, 0);

                }
                int total = 0;
                for (Map.Entry<String, Integer> entry : creatureInPlay.getTemplate().getCreatureTemplateModifiers().getEffectsImpactedDeltaPerRound().get(GROUP_HP).get(target).entrySet()) {
                    lg.debug(entry.getKey() + " | " + entry.getValue());
                    total += entry.getValue();

                    //apply the running total as the temp hp
                    creatureInPlay.getTemplate().applyNewHPTemp((short) total);
                }
            }
        }
    }

    /**
     * Sums selectFeatureHit over the modify types under "Fast Healing". Any nonzero total,
     * negative included, turns regeneration on with that fast heal amount. A zero total turns it
     * off and sets fast heal to 0. Example: 2 and 3 give regeneration with fast heal 5.
     */
    private void applyFastHealing(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay) {
        if (impactData.getEffectsDeltaFromFeature().containsKey(GROUP_HP)) {
            Map<String, Map<String, Integer>> group = impactData.getEffectsGroupDeltaFromFeature(GROUP_HP);
            if (group.containsKey(FAST_HEALING)) {
                int total = 0;
                for (String modType : group.get(FAST_HEALING).keySet()) {
                    total += selectFeatureHit(GROUP_HP, FAST_HEALING, modType, creatureInPlay, impactData);
                }
                if (total != 0) {
                    creatureInPlay.getTemplate().setRegenerates(true);
                    creatureInPlay.getTemplate().setFastHeal((short) total);
                } else {
                    creatureInPlay.getTemplate().setRegenerates(false);
                    creatureInPlay.getTemplate().setFastHeal((short) total);
                }
            }
        }
    }

    /**
     * Clears regeneration and fast heal outright whenever any impacted effect targets fast
     * healing; unlike cancelTempHP it does not re-sum what remains.
     */
    private void cancelFastHealing(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target) {
        if (impactedEffectsContainsModTarget(FAST_HEALING, impactData)) {
            target.getTemplate().setRegenerates(false);
            target.getTemplate().setFastHeal(0);
        }
    }

    /**
     * The loop keeps the target, type and raw action value (getActionValue, not the calculated
     * value) of the last "HP"-group impacted effect, and the step runs only if that target is "HP
     * Max". The amount is the larger of selectFeatureHit and that raw value, added to both current
     * and maximum HP. Example: a hit of 4 and a value of 6 give 6, so 20/30 becomes 26/36; a total
     * of 0 changes nothing.
     */
    private void applyMaxHP(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay) {
        String target = "";
        String type = "";
        int value = 0;
        for (Map.Entry<Integer, CreatureImpactedEffect> entry : impactData.getEffectsImpacted().entrySet()) {
            if (entry.getValue().getEffect().getModifyGroup().equals(GROUP_HP)) {
                target = entry.getValue().getEffect().getModifyTarget();
                type = entry.getValue().getEffect().getModifyType();
                value = entry.getValue().getEffect().getActionValue().getValue();
            }
        }
        lg.error("t " + target + " | " + type + " | " + value);
        if (target.equals(MAX_HP)) {
            int total = 0;
            total += selectFeatureHit(GROUP_HP, MAX_HP, type, creatureInPlay, impactData);
            //use the effect's own value when the selected total is lower
            if (total < value) {
                total = value;
            }
            lg.error("TOTAL " + total);
            if (total != 0) {
                short priorHP = creatureInPlay.getTemplate().getHPMax();
                lg.error("adding " + total + " to max from prior HP (" + priorHP + ")");
                short newHPMax = (short) (creatureInPlay.getTemplate().getHPMax() + total);
                short newHP = (short) (creatureInPlay.getTemplate().getHP() + total);
                creatureInPlay.getTemplate().setHP(newHP);
                creatureInPlay.getTemplate().setHPMax(newHPMax);
                lg.error("final value " + creatureInPlay.getTemplate().getHP() + "/" + creatureInPlay.getTemplate().getHPMax());
            }
        }
    }

    /**
     * Picks the same entry as applyMaxHP and also keeps its map key. It acts only when that key
     * equals the processing id of currentEffectToHandle, so calls for other effects leave HP
     * alone. The amount is derived the same way and subtracted from current and maximum HP: with
     * the applyMaxHP example, 26/36 returns to 20/30 as long as selectFeatureHit still gives 4.
     */
    private void cancelMaxHP(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureEffect currentEffectToHandle) {
        String target = "";
        String type = "";
        int value = 0;
        int id = 0;
        for (Map.Entry<Integer, CreatureImpactedEffect> entry : impactData.getEffectsImpacted().entrySet()) {
            if (entry.getValue().getEffect().getModifyGroup().equals(GROUP_HP)) {
                target = entry.getValue().getEffect().getModifyTarget();
                type = entry.getValue().getEffect().getModifyType();
                value = entry.getValue().getEffect().getActionValue().getValue();
                id = entry.getKey();
            }
        }
        lg.error("t " + target + " | " + type + " | " + value);
        if (target.equals(MAX_HP) && id == currentEffectToHandle.getProcessingId()) {
            int total = 0;
            total += selectFeatureHit(GROUP_HP, MAX_HP, type, creatureInPlay, impactData);
            //use the effect's own value when the selected total is lower
            if (total < value) {
                total = value;
            }
            lg.error("TOTAL " + total);
            if (total != 0) {
                short priorHP = creatureInPlay.getTemplate().getHPMax();
                lg.error("subtracting " + total + " to max from prior HP (" + priorHP + ")");
                short newHPMax = (short) (creatureInPlay.getTemplate().getHPMax() - total);
                short newHP = (short) (creatureInPlay.getTemplate().getHP() - total);
                creatureInPlay.getTemplate().setHP(newHP);
                creatureInPlay.getTemplate().setHPMax(newHPMax);
                lg.error("final value " + creatureInPlay.getTemplate().getHP() + "/" + creatureInPlay.getTemplate().getHPMax());
            }
        }
    }

    @Override
    public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        // The two entry points differ only in the reapply flag given to the inherited
        // impactEffectAndModifyDelta: false here, true in calculateReapply.
        impactEffectAndModifyDelta(impactData, target, currentEffectToHandle, false, currentTrigger);
    }

    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        impactEffectAndModifyDelta(impactData, creatureInPlay, currentEffectToHandle, true, currentTrigger);
    }

}
