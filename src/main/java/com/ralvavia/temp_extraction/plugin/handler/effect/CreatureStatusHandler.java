/*
 * Adds and removes named statuses on creatures, as an effect handler that accepts any game system,
 * feature type, target and group. After a target is handled, each effect in progress not ignored
 * this round goes through handleStatus, which decides from that target's save result for the
 * current round. cancel removes the effect's statuses. Non-instant usages write statuses into the
 * template's modifiers, while instant usages add them to the template directly and are never
 * removed here.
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

public class CreatureStatusHandler extends BasicFeatureEffectHandler {

    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");
        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");

        key = "STATUS_HANDLER";
        handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }

    @Override
    public void afterApplyTarget(FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay creatureInPlay, CreaturesFeatureImpactData impactData) {
        for (FeatureEffectInProgress currentEffectToHandle : inProgress.getEffectInProgresses()) {
            if (!currentEffectToHandle.isIgnoreOnCurrentRound()) {
                handleStatus(creatureInPlay, currentEffectToHandle.getEffect(), impactData, inProgress);
            }
        }
    }

    @Override
    public void cancel(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        removeEffect(target, currentEffectToHandle, inProgress);
    }

    private void handleStatus(AbstractCreatureInPlay target, FeatureEffect currentEffectToHandle, CreaturesFeatureImpactData impactData, FeatureBehaviorInProgress inProgress) {
        // The save result is read from the impact entry stored under the effect's processing id.
        final boolean saved = impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isCurretRoundSaveResult();
        if (saved) {
            // On a passed save both checks run in order, so an effect with both flags set adds its
            // statuses and then removes them again.
            if (currentEffectToHandle.isApplyOnSavePassed()) {
                addEffect(target, currentEffectToHandle, inProgress);
            }
            if (currentEffectToHandle.isCancelForTargetIfSaved()) {
                removeEffect(target, currentEffectToHandle, inProgress);
            }
        } else {
            // On a failed save the statuses are always added.
            addEffect(target, currentEffectToHandle, inProgress);
        }
    }

    private void removeEffect(AbstractCreatureInPlay target, FeatureEffect currentEffectToHandle, FeatureBehaviorInProgress inProgress) {
        for (String status : currentEffectToHandle.getStatuses()) {
            // Instant usages add statuses to the template itself, so nothing is removed for them
            // here.
            if (!inProgress.getBehavior().getFeatureUsage().isInstant()) {
                target.getTemplate().getCreatureTemplateModifiers().removeStatus(status);
            }
        }
    }

    private void addEffect(AbstractCreatureInPlay target, FeatureEffect currentEffectToHandle, FeatureBehaviorInProgress inProgress) {
        for (String status : currentEffectToHandle.getStatuses()) {
            // Statuses with no matching image name in the status binder are skipped entirely.
            if (    app.accessBinder_Status().getImageNames().contains(status) ) {
                if (!inProgress.getBehavior().getFeatureUsage().isInstant()) {
                    target.getTemplate().getCreatureTemplateModifiers().addStatus(status);
                } else {
                    target.getTemplate().addStatus(status);
                }
            }
        }
    }

}
