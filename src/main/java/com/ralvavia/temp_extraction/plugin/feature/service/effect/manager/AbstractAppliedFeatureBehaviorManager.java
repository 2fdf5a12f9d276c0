/*
 * Shared logic for removing, decaying and inspecting feature behaviors applied to creatures in
 * play, registered as a game round listener. Applied behaviors are matched by feature behavior id,
 * not by object identity. Cancelling an effect runs through these steps: template removal, the
 * subclass's processOnCancel for OnCancel triggers, removal from each creature's list and stash,
 * and the app's runAfterCancel. The round hooks have empty bodies here; subclasses provide the
 * cancel, elapse and equip-decay logic.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.effect.manager;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.GameRoundListener;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractAppliedFeatureBehaviorManager implements GameRoundListener {

    /**
     * Left null by the no-arg constructor; a method here that reaches the app then needs a
     * subclass to have set it.
     */
    protected AbstractApp abstractApp;

    public AbstractAppliedFeatureBehaviorManager(final AbstractApp abstractApp) {
        this.abstractApp = abstractApp;
    }

    protected AbstractAppliedFeatureBehaviorManager() { }

    // Run the AppliedFeatureBehavior by the following trigger
    public void runDelayed(TriggerDelayType delay) {
    }

    // Collect the AppliedFeatureBehavior that must be run and run their effects
    public void collectAndRunOnRoundStart() {
    }

    // Check that the creature has an instance of the AppliedFeatureBehavior
    protected boolean creatureContainsEffect(AppliedFeatureBehavior effect, AbstractCreatureInPlay creatureInPlay) {
        // Returns on the first entry whose id equals the effect's id; an empty list gives false.
        for (AppliedFeatureBehavior item : creatureInPlay.getAppliedFeatureBehaviorList()) {
            if (item.getFeatureBehaviorId().equals(effect.getFeatureBehaviorId())) {
                return true;
            }
        }

        return false;
    }

    // Removal of an effect for the entire list of creatures
    public void undoEffect(AppliedFeatureBehavior effect, List<AbstractCreatureInPlay> creatureInPlayList) {
        // Templates are removed once for the effect before any creature is touched.
        removeTemplateIfExist(effect);

        // OnCancel handling here runs while the creatures still carry the effect, unlike the
        // single-creature overload, which removes it first.
        if (effect.getFeatureBehaviorInProgress().hasTrigger(FeatureEffectTrigger.OnCancel)) {
            processOnCancel(effect, creatureInPlayList);
        }

        // runAfterCancel is called for each creature right after that creature loses the effect.
        for (AbstractCreatureInPlay creatureInPlay : creatureInPlayList) {
            removeEffectInstanceFromCreature(effect, creatureInPlay);
            abstractApp.accessFeatureBehaviorManager().runAfterCancel(creatureInPlay, effect);
        }
    }

    // Removing the effect for a single creature
    public void undoEffect(AppliedFeatureBehavior effect, AbstractCreatureInPlay creatureInPlay) {
        removeEffectInstanceFromCreature(effect, creatureInPlay);

        if (effect.getFeatureBehaviorInProgress().hasTrigger(FeatureEffectTrigger.OnCancel)) {
            // Wraps the one creature in a list so the list form of processOnCancel can be reused.
            processOnCancel(effect, new ArrayList<AbstractCreatureInPlay>() {{ add(creatureInPlay); }});
        }
        // This overload does not call removeTemplateIfExist, so any map templates of the effect
        // stay in place.
        abstractApp.accessFeatureBehaviorManager().runAfterCancel(creatureInPlay, effect);
    }

    private void removeEffectInstanceFromCreature(AppliedFeatureBehavior effect, AbstractCreatureInPlay creatureInPlay) {
        // An explicit Iterator lets entries be removed while scanning; removing inside a for-each
        // loop would throw ConcurrentModificationException.
        Iterator<AppliedFeatureBehavior> iterator = creatureInPlay.getAppliedFeatureBehaviorList().iterator();
        while (iterator.hasNext()) {
            AppliedFeatureBehavior item = iterator.next();
            // Every entry with the same id is removed, not only the first. For each match, the
            // passed effect object is also removed from the template's equipped-effects stash.
            if (item.getFeatureBehaviorId().equals(effect.getFeatureBehaviorId())) {
                creatureInPlay.getTemplate().getStashForEquippedEffects().remove(effect);
                iterator.remove();
            }
        }
    }

    public abstract void processOnCancel(AppliedFeatureBehavior effect, FeatureEffect featureEffect);

    protected abstract void processOnCancel(AppliedFeatureBehavior effect, List<AbstractCreatureInPlay> creatureInPlayList);

    // Removing the templates of the AppliedFeatureBehavior from the map
    protected void removeTemplateIfExist(AppliedFeatureBehavior effect) {
        // Only behaviors whose feature usage is a template place map templates, so others skip the
        // deletion.
        if (effect.getFeatureBehaviorInProgress().getBehavior().getFeatureUsage().isTemplate()) {
            MapInstrument_Template instrument = new MapInstrument_Template(abstractApp, abstractApp.getTemplateCommands());
            for (MapTemplate template : effect.getFeatureBehaviorInProgress().getTemplates()) {
                instrument.accessCommands().deleteTemplate(template.getId(), true);
            }
        }
    }

    public abstract void elapseAppliedFeatureEffect(AppliedFeatureBehavior effect);

    // Counts down the remaining rounds and cancels the effect once it has expired
    public boolean decayAppliedFeatureEffect(AppliedFeatureBehavior effect, int pastRounds) {
        // Unlimited effects never lose rounds, and the method returns false for them.
        if (!effect.isUnlimited()) {
            // For example, 3 rounds remaining and pastRounds 2 leaves 1; isExpired then decides
            // whether the effect is cancelled and true is returned.
            effect.setRoundsRemaining(effect.getRoundsRemaining() - pastRounds);
            if (effect.isExpired()) {
                cancelAppliedFeatureEffect(effect);
                return true;
            }
        }

        return false;
    }

    public abstract void decayOnEquipAppliedFeatures(int rounds);

    // Full cancellation of the effect
    public abstract void cancelAppliedFeatureEffect(AppliedFeatureBehavior effect);

    public abstract void cancelAppliedFeatureEffect(AppliedFeatureBehavior effect, AbstractCreatureInPlay creatureInPlay);

    @Override
    public void gameRoundAdvanced() {
    }

    // Checking the presence of a Trigger in a AppliedFeatureBehavior that is applied without a delay
    protected boolean checkFeatureHasTrigger(FeatureBehaviorInProgress feature, FeatureEffectTrigger trigger) {
        for (FeatureEffectInProgress featureEffectInProgress : feature.getEffectInProgresses()) {
            // Only effects without a delay count here; a matching delayed effect is found by
            // checkFeatureHasDelayedTrigger instead.
            if (featureEffectInProgress.getEffect().getTrigger().equals(trigger)
                    && !featureEffectInProgress.getEffect().hasDelay()) { return true; }
        }

        return false;
    }

    // Checking the presence of a Trigger in a AppliedFeatureBehavior that is applied with a delay
    protected boolean checkFeatureHasDelayedTrigger(FeatureBehaviorInProgress feature, FeatureEffectTrigger trigger) {
        for (FeatureEffectInProgress featureEffectInProgress : feature.getEffectInProgresses()) {
            if (featureEffectInProgress.getEffect().getTrigger().equals(trigger)
                    && featureEffectInProgress.getEffect().hasDelay()) {
                return true;
            }
        }

        return false;
    }

    // Reads the preference named after the trigger
    protected boolean checkReapplyDecisionRequired(FeatureEffectTrigger trigger) {
        // The preference key is the trigger's name, so each trigger has its own setting.
        return abstractApp.accessPreferences().accessBoolean(trigger.getName());
    }

    // Checks that the effect's trigger is none of the template triggers (OnEnter, OnExit, OnStay)
    protected boolean checkEffectTemplateTriggered(FeatureEffect effect) {
        return !effect.getTrigger().equals(FeatureEffectTrigger.OnEnter)
                && !effect.getTrigger().equals(FeatureEffectTrigger.OnExit)
                && !effect.getTrigger().equals(FeatureEffectTrigger.OnStay);
    }

}
