/*
 * Starts the child features that effects list once a feature has been applied; the handler
 * registers for every system, feature type, target and group. afterApplyFeature walks each effect
 * in progress that is not marked ignored for this round. When the behavior's trigger is None,
 * apply-immediately effects run their child features through the feature behavior manager. Those
 * whose own trigger is also None are then marked ignored for the rest of the round. Under any
 * other trigger, effects whose trigger equals it run theirs.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.calsatro.d20.common.AbstractApp;

import java.util.Map;

public class RunFeatureHandler extends BasicFeatureEffectHandler {

    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");

        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");
        key = "RUN_FEATURE_HANDLER";
        handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }

    // works out whether child features would run; the result is not used
    @Override
    public void afterApplyEffect(FeatureEffectInProgress effectInProgress) {
        boolean run = false;
        if (effectInProgress.getEffect().getFeaturesToRun() != null) {
            if (effectInProgress.isExecutedOnThisRound()) {
                run = true;
            }
            if (effectInProgress.getEffect().isMultipleEffect()) {
                // For a repeated effect this replaces the round check: it is true for the original
                // (clone id 0 or below), and for clones only when the run settings allow repeats.
                run = effectInProgress.getEffect().getEffectMultiplyingSettings().getCloneId() <= 0 || effectInProgress.getEffect().getFeaturesToRun().isRunForRepeatedEffects();
            }
        }
    }


    @Override
    public void afterApplyFeature(FeatureBehaviorInProgress inProgress) {
        if (inProgress == null) return;
        FeatureToRunSettings settings;
        // The gate is the behavior's primary effect in progress; if it lists no features to run,
        // no effect in the list is looked at, even ones that do list some.
        if (inProgress.getEffectInProgress().getFeaturesToRun() != null) {
            for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses()) {
                if (!effect.isIgnoreOnCurrentRound()) {
                    if (inProgress.getTrigger().equals(FeatureEffectTrigger.None)) {
                        if (effect.getEffect().isApplyImmediately() && effect.getEffect() != null && effect.getEffect().getFeaturesToRun() != null) {
                            for (Map.Entry<Feature, FeatureToRunSettings> entry : effect.getEffect().getFeaturesToRun().getFeaturesToRun().entrySet()) {
                                settings = entry.getValue();
                                //start feature here
                                app.accessFeatureBehaviorManager().runChildFeature(effect, entry.getKey(), settings);

                            }
                            if (effect.getEffect().getTrigger().equals(FeatureEffectTrigger.None)) {
                                // The mark stops this effect from starting its child features
                                // again on a later call in the same round.
                                effect.setIgnoreOnCurrentRound(true);
                            }
                        }
                    } else if (effect != null) {
                        // This branch sets no ignore mark, so a matching effect starts its child
                        // features on each call with that trigger.
                        if (effect.getEffect().getTrigger().equals(inProgress.getTrigger())) {
                            if (effect.getEffect().getFeaturesToRun() != null && effect.getEffect().getFeaturesToRun().getFeaturesToRun() != null) {
                                for (Map.Entry<Feature, FeatureToRunSettings> entry : effect.getEffect().getFeaturesToRun().getFeaturesToRun().entrySet()) {
                                    settings = entry.getValue();
                                    //start feature here
                                    app.accessFeatureBehaviorManager().runChildFeature(effect, entry.getKey(), settings);

                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
