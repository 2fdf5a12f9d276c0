/*
 * Turns feature effects in the "DR" group into a creature's damage reduction. init registers the
 * "DR and" and "DR or" modify targets under that group. calculate and calculateReapply pass each
 * effect's impact through the inherited delta processing and store the result under the effect's
 * processing id. apply and calculateReapply then read the "DR" deltas back and write them onto the
 * template's single CreatureDamageReduction object, which cancel clears outright. Both modes share
 * that one object, so the order of the two handleApplyDR calls decides its and/or flag.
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
import com.calsatro.d20.common.creature.CreatureDamageReduction;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class DRBonusHandler extends BasicFeatureEffectHandler {

    /**
     * Outer key of the feature-delta map read by handleApplyDR; also registered as the compatible
     * modify group.
     */
    public static final String GROUP_DR = "DR";

    @Override
    public void init(AbstractApp app) {
        super.init(app);
        this.compatibleGameSystems.add("ALL");
        this.compatibleFeatureTypes.add("ALL");
        // These two target strings are the same inner keys handleApplyDR looks up, one per and/or
        // mode.
        this.compatibleModifyTargets.add("DR and");
        this.compatibleModifyTargets.add("DR or");
        this.compatibleModifyGroups.add(GROUP_DR);
        this.handlerType = FeatureEffectHandler.HandlerType.EFFECT;
        this.key = "DR_BONUS_HANDLER";
    }

    @Override
    public void beforeEffectCalculation(FeatureEffectInProgress inProgress) {
        rollDiceForCompatibleEffects(inProgress);
    }

    @Override
    public void cancel(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
            // Drops the whole reduction object, so whatever the template held, from either mode,
            // is removed at once.
            target.getTemplate().setDR(null);
    }

    @Override
    public void apply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress) {
        // "DR or" runs second, so when both modes have deltas the shared DR object ends with its
        // and-flag set to false.
        handleApplyDR(impactData, creatureInPlay, "DR and", true);
        handleApplyDR(impactData, creatureInPlay, "DR or", false);
    }

    private void handleApplyDR(CreaturesFeatureImpactData impactData,
            AbstractCreatureInPlay creatureInPlay, String key, boolean andOrState) {
        // Deltas are keyed group, then modify target, then quality, then value; nothing happens
        // unless this mode's key exists under "DR".
        Map<String, Map<String, Map<String, Integer>>> 
                group = impactData.getEffectsDeltaFromFeature();
        if (group.containsKey(GROUP_DR) && 
                group.get(GROUP_DR).containsKey(key)) {
            // Insertion-ordered set, so each matching quality is kept once, in the order the delta
            // keys are visited.
            LinkedHashSet<String> qualitySet = new LinkedHashSet();
            List<String> DRQualities =  new ArrayList<>();
            try {
                // Quality names known to the rules; if the lookup throws, the list stays empty, no
                // quality matches and the reduction gets an empty quality set.
                DRQualities = (ArrayList) Rules.getInstance().getFieldValue("Rules.DR.LIST");
            } catch (Exception e) {
                lg.error(e);
            }
            int mod = 0;
            for (String quality : 
                    group.get(GROUP_DR).get(key).keySet()) {
                for (String q : DRQualities) {
                    // The match ignores case, but the rules' own spelling is stored, e.g. delta
                    // key "magic" against list entry "Magic" adds "Magic".
                    if (quality.equalsIgnoreCase(q)) {
                        qualitySet.add(q);
                    }
                }
                // mod is reassigned on each pass, so after the loop it holds the value for the
                // last quality visited.
                mod = selectFeatureHit(GROUP_DR, key, quality,
                        creatureInPlay, impactData);
            }
            // The sign is dropped: a delta of -10 becomes a reduction of 10.
            mod = Math.abs(mod);
            // With no DR yet, a new one is built from this mode's amount, qualities and flag.
            if (creatureInPlay.getTemplate().getDR() == null) {
                creatureInPlay.getTemplate()
                        .setDR(new CreatureDamageReduction(mod,
                                qualitySet, andOrState));
            } else {
                // An existing amount is only raised, never lowered: existing 5 with mod 10 becomes
                // 10, existing 10 with mod 5 stays 10.
                if (creatureInPlay.getTemplate().getDR()
                        .getReductionAmount() < mod) {
                    creatureInPlay.getTemplate().getDR().setReductionAmount(mod);
                }
                // The and/or flag is overwritten, while the qualities are merged into the existing
                // set.
                creatureInPlay.getTemplate().getDR().setAndDR(andOrState);
                creatureInPlay.getTemplate().getDR().getReductionQualities().addAll(qualitySet);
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
        // Unlike calculate, the reapply path also writes the DR onto the template right after
        // recomputing the delta.
        handleApplyDR(impactData, creatureInPlay, "DR and", true);
        handleApplyDR(impactData, creatureInPlay, "DR or", false);
    }

    @Override
    protected void impactEffectAndModifyDelta(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureEffect currentEffectToHandle, Boolean isThisReapplyAction, FeatureEffectTrigger currentTrigger) {
        
        // Runs only when the effect's trigger equals the current one or no trigger is given.
        if (currentEffectToHandle.getTrigger().equals(currentTrigger) || 
         currentTrigger == null){
        int action = 0;
        int result;
        // A nonzero HP delta takes priority and is negated, so hpDelta 5 gives action -5.
        // Otherwise the effect's recorded impact is used, or 0 when it is negated; that lookup
        // expects an entry for the effect's processing id.
        if (impactData.getHpDelta()!=0){
            action = impactData.getHpDelta()*-1;
        } else {
            if (impactData.getEffectsImpacted()
                    .get(currentEffectToHandle.getProcessingId()).isNegated()){
                action = 0;
            } else {
                action = impactData.getEffectsImpacted()
                    .get(currentEffectToHandle.getProcessingId())
                    .getCurrentEffectImpact();
            }
        }
        
        
        if (action != 0){
            // On a reapply pass only effects marked reapply are processed; on a normal pass every
            // effect is.
            if (!isThisReapplyAction||currentEffectToHandle.isReapply()){
            int curDmg;
            // Healing effects always pass a positive amount, others flip the sign: action 5 gives
            // 5 when healing and -5 otherwise.
            if (currentEffectToHandle.isHealing()){
                curDmg = Math.abs(action);
            } else {
                curDmg = (-1)*action;
            }
            Map<String, Map<String,
                    Map<String, Integer>>> featureDeltas = impactData.getEffectsDeltaFromFeature();
            result = processDeltaForEffect(currentEffectToHandle,
                    featureDeltas, curDmg, true);
            // The processed value is stored as this effect's current delta, keyed by its
            // processing id.
            impactData.getEffectsImpacted()
                    .get(currentEffectToHandle.getProcessingId()).
                    setCurrentEffectDelta(result);
            }
        }
    }
    }
}
