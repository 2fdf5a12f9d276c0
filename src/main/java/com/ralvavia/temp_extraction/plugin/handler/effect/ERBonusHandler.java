/*
 * Applies and removes elemental immunity, resistance and vulnerability on a creature template from
 * feature effects in the "ER" group. calculate and calculateReapply run each effect's impact
 * through the inherited delta processing and store it per processing id. apply then walks every
 * elemental name from CreatureElementalResistance.fetchER(), sets the matching flags and amounts
 * on the template's ER, writes the applied values back into the delta map and finally refreshes
 * the creature's open view. cancel undoes the same three kinds of change, lowering resistance by
 * the feature's value instead of resetting it, and does not refresh the view.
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
import com.calsatro.d20.common.creature.CreatureElementalResistance;
import com.calsatro.d20.common.creature.view.Content_ElementalResistance;
import com.calsatro.d20.common.creature.view.CreatureViewManager;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ERBonusHandler extends BasicFeatureEffectHandler {

    /**
     * Outer key of the feature-delta map; applyER and cancelER change nothing on the template
     * without it.
     */
    public static final String GROUP_ER = "ER";

    @Override
    public void init(AbstractApp app) {
        super.init(app);
        this.compatibleGameSystems.add("ALL");
        this.compatibleFeatureTypes.add("ALL");
        // These three targets are the inner keys that applyER and cancelER look up under "ER".
        this.compatibleModifyTargets.add("Resistance");
        this.compatibleModifyTargets.add("Immunity");
        this.compatibleModifyTargets.add("Vulnerability");
        this.compatibleModifyGroups.add(GROUP_ER);
        this.key = "ER_BONUS_HANDLER";
        this.handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }

    @Override
    public void beforeEffectCalculation(FeatureEffectInProgress inProgress) {
        rollDiceForCompatibleEffects(inProgress);
    }

    @Override
    public void cancel(CreaturesFeatureImpactData impactData, 
            AbstractCreatureInPlay target, 
            FeatureBehaviorInProgress inProgress, 
            FeatureEffect currentEffectToHandle, 
            FeatureEffectTrigger currentTrigger) {
        cancelER(impactData, target, inProgress, currentEffectToHandle, currentTrigger);
    }

    @Override
    public void apply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress) {
        ArrayList<AbstractCreatureInPlay> targets = null;
        targets = new ArrayList(inProgress.accessTargets(app));           
    
        applyER(impactData, creatureInPlay, targets);
    }

    private void applyER(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, ArrayList<AbstractCreatureInPlay> targets) {
    // Finds the original creature whose open view holds creatureInPlay as its working copy, by
    // comparing UINs. If several views match, the last one wins; with none, the view refresh at
    // the end is skipped.
    CreatureViewManager cvm = app.accessManager_CreatureView();
    AbstractCreatureInPlay original = null;
    for (Map.Entry<Long, CreatureViewManager.ViewWrapper> entry : cvm.getViews().entrySet()) {
        if (entry.getValue().getView().getView()
                .accessCreatureWorkingCopy().getUIN() == creatureInPlay.getUIN()) {
            original = entry.getValue().getView().getView().accessOriginalCreature();
        }
    }
    if (impactData.getEffectsDeltaFromFeature()
            .containsKey(GROUP_ER)) {
        Map<String, Map<String,Integer>> 
            group = impactData.getEffectsDeltaFromFeature().get(GROUP_ER);
        // Every known elemental name is checked against the three inner maps in turn, so one name
        // can end up immune, resistant and vulnerable at once.
        for (String resistanceName : CreatureElementalResistance.fetchER()) {
            if (group.containsKey("Immunity") && 
                group.get("Immunity")
                    .containsKey(resistanceName)) {
                // Immunity is set only for names listed under "Immunity", and that name's delta
                // value is overwritten with 1.
                creatureInPlay.getTemplate().getER()
                        .accessResistance(resistanceName)
                        .setImmunity(true);
                group.get("Immunity")
                        .put(resistanceName, 1);
            }
            // Unlike immunity and vulnerability, this branch runs for every elemental name once a
            // "Resistance" map exists, not just the names it contains; each name gets whatever
            // selectFeatureHit returns for it.
            if (group.containsKey("Resistance")) {
                int mod = selectFeatureHit(GROUP_ER,
                        "Resistance",
                        resistanceName,
                        creatureInPlay, impactData);
                // The amount replaces the current resistance rather than adding to it, and the
                // same value is written back into the delta map under the name.
                creatureInPlay.getTemplate().getER()
                        .accessResistance(resistanceName)
                        .setResistance(mod);
                        group.get("Resistance")
                        .put(resistanceName, mod);
                // The resist flag is only switched on here; a resulting 0 leaves any earlier true
                // flag in place.
                if (creatureInPlay.getTemplate().getER()
                        .accessResistance(resistanceName).getResistance() > 0) {
                    creatureInPlay.getTemplate().getER()
                            .accessResistance(resistanceName)
                            .setResist(true);
                }
            }
            // Vulnerability mirrors immunity: the flag is set only for listed names and their
            // delta value is overwritten with 1.
            if (group.containsKey("Vulnerability") && 
                    group.get("Vulnerability").containsKey(resistanceName)) {
                creatureInPlay.getTemplate().getER()
                        .accessResistance(resistanceName)
                        .setVulnerability(true);
                group.get("Vulnerability")
                        .put(resistanceName, 1);
            }
        }
    }
    if (original!=null){
    // Each registered Content_ElementalResistance panel in the original creature's view is updated
    // before the whole view is refreshed with creatureInPlay.
    Iterator i = cvm.access(original.getUIN()).getView().getView().accessRegisteredContent();
    while (i.hasNext()) {
        Object panel = i.next();
        if (panel instanceof Content_ElementalResistance) {
            ((Content_ElementalResistance) panel).update();
        }
    }
    cvm.access(original.getUIN()).getView().getView().refresh(creatureInPlay);
    }
    }

    @Override
    public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        impactEffectAndModifyDelta(impactData, target, currentEffectToHandle, false, currentTrigger);
    }

    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        // Unlike DRBonusHandler, reapply here only recomputes the delta and does not touch the
        // template.
        impactEffectAndModifyDelta(impactData, creatureInPlay, currentEffectToHandle, true, currentTrigger);
    }

    @Override
    protected void impactEffectAndModifyDelta(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureEffect currentEffectToHandle, Boolean isThisReapplyAction, FeatureEffectTrigger currentTrigger) {
        
        // Runs only when the effect's trigger equals the current one or no trigger is given.
        if (currentEffectToHandle.getTrigger().equals(currentTrigger) || 
         currentTrigger == null){
        int action = 0;
        int result;
        // A nonzero HP delta takes priority and is negated, so hpDelta -3 gives action 3.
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
                    .get(currentEffectToHandle.getProcessingId()).getCurrentEffectImpact();
            }
        }
        
        
        if (action != 0){
            // On a reapply pass only effects marked reapply are processed; on a normal pass every
            // effect is.
            if (!isThisReapplyAction||currentEffectToHandle.isReapply()){
            int curDmg = 0;
            // Healing effects always pass a positive amount, others flip the sign: action 3 gives
            // 3 when healing and -3 otherwise.
            if (currentEffectToHandle.isHealing()){
                curDmg = Math.abs(action);
            } else {
                curDmg = (-1)*action;
            }
            Map<String, Map<String,
                    Map<String, Integer>>> feratureDeltas = impactData.getEffectsDeltaFromFeature();
            // processDeltaForEffect's result becomes this effect's current delta under its
            // processing id.
            result = processDeltaForEffect(currentEffectToHandle, feratureDeltas, curDmg, true);
            impactData.getEffectsImpacted()
                    .get(currentEffectToHandle.getProcessingId()).setCurrentEffectDelta(result);
            }
        }
    }
    }

    private void cancelER(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        System.out.println("running cancelER");
        // Nothing is undone unless the delta map holds an "ER" group.
        if (impactData.getEffectsDeltaFromFeature().containsKey(GROUP_ER)) {
            Map<String, Map<String,Integer>> group = impactData.getEffectsDeltaFromFeature().get(GROUP_ER);
            for (String resistanceName : CreatureElementalResistance.fetchER()) {
                // Immunity is cleared outright for each listed name, with no count of how many
                // effects set it.
                if (group.containsKey("Immunity") && group.get("Immunity").containsKey(resistanceName)) {
                    target.getTemplate().getER().accessResistance(resistanceName).setImmunity(false);
                }
                // Resistance is lowered only for names listed under "Resistance", by the value
                // selectFeatureHit gives, and it is floored at 0: 10 minus 4 leaves 6 with resist
                // true, while 4 minus 10 gives 0 with resist false.
                if (group.containsKey("Resistance") && group.get("Resistance").containsKey(resistanceName)) {
                    int mod = selectFeatureHit(GROUP_ER,
                            "Resistance",
                            resistanceName,
                            target, impactData);
                    target.getTemplate().getER().accessResistance(resistanceName).setResistance(Math.max(target.getTemplate().
                            getER().accessResistance(resistanceName).getResistance() - mod, 0));
                    // Here the resist flag is recomputed both ways, so it follows the remaining
                    // amount.
                    if (target.getTemplate().getER().accessResistance(resistanceName).getResistance() > 0) {
                        target.getTemplate().getER().accessResistance(resistanceName).setResist(true);
                    } else {
                        target.getTemplate().getER().accessResistance(resistanceName).setResist(false);
                    }
                }
                // Vulnerability, like immunity, is cleared outright for each listed name.
                if (group.containsKey("Vulnerability") && group.get("Vulnerability").
                        containsKey(resistanceName)) {
                    target.getTemplate().getER().accessResistance(resistanceName).setVulnerability(false);
                }
            }
        }
    }
}
