/*
 * Applies and reverts speed changes from features on a creature's template. calculate and
 * calculateReapply add each effect's value to the "Speed" group of impactData, keyed by speed type
 * and then modify type. apply walks that group. A "None" modify type, or a behavior with instant
 * duration, assigns the speed value directly. Any other type is stored in the template's Speed
 * modifier group and switches the template's active speed type, after the previous type and speed
 * are saved. cancel restores the speeds and sets the template's type back to the current speed
 * type.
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
import com.calsatro.d20.common.creature.CreatureSpeeds;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SpeedBonusHandler extends BasicFeatureEffectHandler {

    public static final String GROUP_SPEED = "Speed";
    /**
     * Modify type meaning "assign this speed directly" rather than switch the active speed type.
     */
    private static String DIRECT_MOD_TYPE = "None";

    @Override
    public void init(AbstractApp app) {
        super.init(app);

        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");
        compatibleModifyTargets.add("ALL");

        compatibleModifyGroups.add(GROUP_SPEED);

        key = "SPEED_HANDLER";
        this.handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }

    @Override
    public void beforeEffectCalculation(FeatureEffectInProgress inProgress) {
        rollDiceForCompatibleEffects(inProgress);
    }

    /**
     * Empty override: speed effects do nothing after their first execution.
     */
    @Override
    public void afterFirstExecution(FeatureBehaviorInProgress inProgress) {
    }

    @Override
    public void cancel(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        //if duration of behavior is fully realized
        // this will remove the 'override' and set speed to normal speed
        target.getTemplate().accessSpeeds().restoreSpeed();
        // Copies the restored current type back onto the template so both agree after the revert.
        target.getTemplate().setSpeedType(target.getTemplate().accessSpeeds().getCurrentSpeedType());
    }

    @Override
    public void apply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress) {
        // Without a Speed group in impactData this call leaves the creature unchanged.
        if (impactData.getEffectsDeltaFromFeature().containsKey(GROUP_SPEED)) {
            //got speed key in impactData effects map, need to loop through types of effects keyed by type of speed effected
            CreatureSpeeds speeds = creatureInPlay.getTemplate().accessSpeeds();
            for (Map.Entry<String, Map<String, Integer>> entry : impactData.getEffectsGroupDeltaFromFeature(GROUP_SPEED).entrySet()) {
                Iterator<Map.Entry<String, Integer>> i = entry.getValue().entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry<String, Integer> pair = i.next();
                    // Instant duration forces direct assignment even for modify types other than
                    // "None", so no speed-type switch happens for it.
                    if (pair.getKey().equals(DIRECT_MOD_TYPE) || inProgress.getBehavior().getFeatureUsage().getDurationMode().equalsIgnoreCase("instant")) {
                        //direct modifications and instant effects assign the speed value explicitly
                        speeds.assignSpeed(entry.getKey(), pair.getValue());
                    } else {
                        //this is a change to the behavior speed type (changes what speed is used in creature)
                        if (creatureInPlay.getTemplate().getCreatureTemplateModifiers().getGroup(GROUP_SPEED).get(entry.getKey()) != null) {
                            // Merges into the existing map for this speed type, replacing any
                            // earlier value of the same modify type.
                            creatureInPlay.getTemplate().getCreatureTemplateModifiers().getGroup(GROUP_SPEED).get(entry.getKey()).put(pair.getKey(), pair.getValue());

                        } else {
                            // The first entry for this speed type needs a new map inside the
                            // template's Speed group.
                            Map<String, Integer> speedMap = new HashMap<>();
                            speedMap.put(pair.getKey(), pair.getValue());
                            creatureInPlay.getTemplate().getCreatureTemplateModifiers().getGroup(GROUP_SPEED).put(entry.getKey(), speedMap);
                        }

                        // The prior type and speed are saved before setSpeedType overwrites them;
                        // this order is what keeps the old values available.
                        speeds.setPreviousType(creatureInPlay.getTemplate().getSpeedType());
                        speeds.setPreviousSpeed(creatureInPlay.getTemplate().getSpeed());
                        creatureInPlay.getTemplate().setSpeedType(entry.getKey());
                    }

                    //remove key so we can reapply speeds via effects that already handled more specific "alterations"
                    if (pair.getKey().equals(DIRECT_MOD_TYPE)) {
                        // Removing through the iterator avoids a ConcurrentModificationException.
                        // Entries with other modify types stay in impactData.
                        i.remove();
                    }
                }

            }
        }
    }

    @Override
    public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        impactEffectAndModifyDelta(impactData, target, currentEffectToHandle, false, currentTrigger);
    }

    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        impactEffectAndModifyDelta(impactData, creatureInPlay, currentEffectToHandle, true, currentTrigger);
    }


    private boolean isCorrectEffect(FeatureBehaviorInProgress inProgress, String key) {
        boolean valid = false;

        for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses()) {
            if (effect.getEffect().getModifyGroup().equals(key)) {
                valid = true;
            }
        }

        return valid;
    }
}
