/*
 * Starts the special abilities that effects carry once a feature has been applied, with the same
 * trigger rules used for child features. With a None trigger, only apply-immediately effects run,
 * and those whose own trigger is None are then ignored for the round. Under any other trigger,
 * effects whose trigger matches the behavior's run. Each run passes the effect's ability list and
 * its settings to the feature behavior manager. The handler registers for every system, type,
 * target and group.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SpecialAbilitiesData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SpecialAbilitiesSettings;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

public class RunSpecialAbilityHandler extends BasicFeatureEffectHandler {

    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");

        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");
        key = "RUN_SPECIAL_ABILITY";
        handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }

    /**
     * Left empty, so the handler changes no creature values during apply; its work happens in
     * afterApplyFeature.
     */
    @Override
    public void apply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress) {
    }

    // works out whether the special ability would run; the result is not used
    @Override
    public void afterApplyEffect(FeatureEffectInProgress effectInProgress) {
        boolean run = false;
        if (effectInProgress.getEffect().getSpecialAbilities() != null) {
            if (effectInProgress.isExecutedOnThisRound()) {
                run = true;
            }
            if (effectInProgress.getEffect().isMultipleEffect()) {
                // For a repeated effect this replaces the round check: true for the original
                // (clone id 0 or below), and for clones only when repeats are allowed.
                run = effectInProgress.getEffect().getEffectMultiplyingSettings().getCloneId() <= 0 || effectInProgress.getEffect().getSpecialAbilities().isRunForRepeatedEffects();
            }
        }
    }

    @Override
    public void afterApplyFeature(FeatureBehaviorInProgress inProgress) {
        // Everything depends on the behavior's primary effect in progress carrying special-ability
        // data; without it no effect is checked.
        if (inProgress.getEffectInProgress().getSpecialAbilities() != null) {
            for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses()) {
                if (effect.getEffect().getSpecialAbilities() != null) {
                    SpecialAbilitiesData data = effect.getEffect().getSpecialAbilities();
                    SpecialAbilitiesSettings settings = data.getSpecialAbilitiesSettings();
                    // Prints to standard output for every effect with special-ability data, before
                    // the ignore check, so ignored effects print too.
                    System.out.println("SA uses parent saving throws " + settings.isUseParentSavingThrow());
                }
                if (!effect.isIgnoreOnCurrentRound()) {
                    if (inProgress.getTrigger().equals(FeatureEffectTrigger.None)) {
                        if (effect.getEffect().isApplyImmediately() && effect.getEffect() != null && effect.getEffect().getSpecialAbilities() != null) {
                            app.accessFeatureBehaviorManager().runSpecialAbility(effect, effect.getEffect().getSpecialAbilities().getSpecialAbilities(), effect.getEffect().getSpecialAbilities().getSpecialAbilitiesSettings());
                            if (effect.getEffect().getTrigger().equals(FeatureEffectTrigger.None)) {
                                effect.setIgnoreOnCurrentRound(true);
                            }
                        }
                    } else {
                        // Unlike the None branch, this needs no apply-immediately flag and sets no
                        // ignore mark, so a matching effect runs its abilities on each call with
                        // that trigger.
                        if (effect.getEffect().getTrigger().equals(inProgress.getTrigger()) && effect.getEffect().getSpecialAbilities() != null) {
                            app.accessFeatureBehaviorManager().runSpecialAbility(effect, effect.getEffect().getSpecialAbilities().getSpecialAbilities(), effect.getEffect().getSpecialAbilities().getSpecialAbilitiesSettings());
                        }
                    }
                }
            }
        }
    }


}
