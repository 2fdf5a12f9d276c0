/*
 * Handles bonuses in the "Saving Throw" modify group, whose targets are the save names read by
 * reflection from the rules field "Rules.Save.NAMES". calculate and calculateReapply build deltas
 * through the inherited impactEffectAndModifyDelta. They then invoke
 * Rules.CreatureClass.calculateSaves on the template and call isCalculating(false). For instant
 * feature usage only, apply sums each save's per-round deltas and adds them to that save's base
 * value, found by its position in the names array. A failed names lookup is logged and treated as
 * an empty list.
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
import java.util.Map;

public class SavingThrowBonusHandler extends BasicFeatureEffectHandler {


    public static final String SAVING_THROW = "Saving Throw";

    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");

        // Starting with an empty array lets init finish with no save targets when the lookup
        // throws.
        String[] savesNames = new String[0];
        try {
            savesNames = (String[]) Rules.getInstance().getFieldValue("Rules.Save.NAMES");
        } catch (Exception e) {
            lg.error(e);
        }

        compatibleModifyTargets.addAll(Arrays.asList(savesNames));
        compatibleModifyGroups.add(SAVING_THROW);
        key = "SAVING_THROW_BONUS_HANDLER";
        handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }

    /**
     * Re-reads the names on every call and appends only those not yet present, so names readable
     * after init are still reported, without duplicates.
     */
    @Override
    public List<String> getCompatibleModifyTargets() {
        String[] savesNames = new String[0];
        try {
            savesNames = (String[]) Rules.getInstance().getFieldValue("Rules.Save.NAMES");
        } catch (Exception e) {
            lg.error(e);
        }
        for (String saveName : savesNames) {
            if (!compatibleModifyTargets.contains(saveName)) {
                compatibleModifyTargets.add(saveName);
            }
        }
        return compatibleModifyTargets;
    }

    @Override
    public void beforeEffectCalculation(FeatureEffectInProgress inProgress) {
        rollDiceForCompatibleEffects(inProgress);
    }

    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        impactEffectAndModifyDelta(impactData, creatureInPlay, currentEffectToHandle, true, currentTrigger);
        try {
            // Saves are recomputed right after the deltas change. A failure is printed and
            // swallowed, and isCalculating(false) still runs.
            Rules.getInstance().invokeMethod("Rules.CreatureClass.calculateSaves", creatureInPlay.getTemplate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        creatureInPlay.getTemplate().isCalculating(false);
    }

    @Override
    public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        impactEffectAndModifyDelta(impactData, target, currentEffectToHandle, false, currentTrigger);
        try {
            Rules.getInstance().invokeMethod("Rules.CreatureClass.calculateSaves", target.getTemplate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        target.getTemplate().isCalculating(false);
    }

    @Override
    public void apply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress) {
        Map<String, Map<String, Map<String, Integer>>> perRound = creatureInPlay.getTemplate().getCreatureTemplateModifiers().getEffectsImpactedDeltaPerRound();
        if (perRound.containsKey(SAVING_THROW)) {
            // With non-instant usage, nothing is written into the save bases here.
            if (inProgress.getBehavior().getFeatureUsage().isInstant()) {
                String[] TARGETS = getTargets();
                byte idx, value;
                Map<String, Map<String, Integer>> group = perRound.get(SAVING_THROW);
                for (String modTarget : group.keySet()) {
                    // The index is the save's position in the names array. Example: a target at
                    // position 2 with per-round deltas 2 and 1 gets a bonus of 3, so a base of 4
                    // is set to 7. Sums outside the byte range wrap when cast.
                    idx = (byte) Arrays.asList(TARGETS).indexOf(modTarget);
                    int bonus = 0;
                    for (Map.Entry<String, Integer> entry : group.get(modTarget).entrySet()) {
                        bonus = entry.getValue() + bonus;
                    }
                    value = creatureInPlay.getTemplate().getSaveBase(idx);
                    byte retv = (byte) (value + bonus);
                    creatureInPlay.getTemplate().setSaveBase(idx, retv, false);
                }
            }
        }
    }

    /**
     * Same reflective lookup as in init; returns an empty array when it throws.
     */
    private String[] getTargets() {
        String[] TARGETS = new String[0];
        try {
            TARGETS = (String[]) Rules.getInstance().getFieldValue("Rules.Save.NAMES");
        } catch (Exception e) {
            lg.error(e);
        }
        return TARGETS;
    }
}
