/*
 * Turns HP-group effects of "Feature" feature types into hit point changes on a creature.
 * beforeEffectCalculation resolves each compatible effect's action value and caches it on the
 * FeatureEffect itself, as a processed expression, a calculated action value and the resolved
 * flag. calculate and calculateReapply go through an overridden impactEffectAndModifyDelta, which
 * turns each effect's stored current impact into a signed delta kept in impactData's feature delta
 * map and on the effect's impact entry. apply then sums the HP entries of that map and hurts or
 * heals the creature, so it depends on the calculation steps having filled the map first.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.Map;

public class CommonTotalDamageHandler extends BasicFeatureEffectHandler {

    /**
     * Used as the modify target, the modify group and both the outer and inner keys of the feature
     * delta map read in apply.
     */
    public static final String GROUP_HP = "HP";

    @Override
    public void init(AbstractApp app) {
        super.init(app);

        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("Feature");
        compatibleModifyTargets.add(GROUP_HP);
        compatibleModifyGroups.add(GROUP_HP);

        key = "DAMAGE_HANDLER";
        handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }

    @Override
    public void beforeEffectCalculation(FeatureEffectInProgress effectInProgress) {
        if (isEffectsCompatibleWithHandler(effectInProgress.getEffect())) {
            resolveEffectDelta(effectInProgress.getEffect(), effectInProgress.getFeatureBehaviorInProgress());
        }
    }

    @Override
    public void apply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress) {
        // Both keys must exist; otherwise apply changes nothing, neither the creature's HP nor
        // hpDelta nor prior HP.
        if (      impactData.getEffectsDeltaFromFeature().containsKey(GROUP_HP)
                && impactData.getEffectsDeltaFromFeature().get(GROUP_HP).containsKey("HP") ) {

            Map<String, Map<String, Integer>> group = impactData.getEffectsDeltaFromFeature().get(GROUP_HP);
            int total = 0;
            // Each mod type adds its share through the inherited selectFeatureHit, giving a signed
            // total: shares of -8 and +3 give -5, which calls hurt(5).
            for (String modType : group.get("HP").keySet()) {
                total += selectFeatureHit(
                        "HP",
                        "HP",
                        modType,
                        creatureInPlay,
                        impactData
                );
            }
            if (total < 0) {
                creatureInPlay.getTemplate().hurt(-total);
            } else if (total > 0) {
                creatureInPlay.getTemplate().heal(total, false);
            }
            // Recorded even when the total is zero and HP did not change.
            impactData.setHpDelta(total);

            creatureInPlay.getTemplate().updatePriorHP();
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

    @Override
    protected void impactEffectAndModifyDelta(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureEffect currentEffectToHandle, Boolean isThisReapplyAction, FeatureEffectTrigger currentTrigger) {
        // Trigger check:
        if (currentEffectToHandle.getTrigger().equals(currentTrigger) || currentTrigger == null) {

            int action;
            // Cmd: Saves adjusting;
            if (    (currentEffectToHandle.getUseSave().equals(FeatureEffectUseSave.None))
                    && !impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isNegated() ) {
                action = impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getCurrentEffectImpact();
            } else {
                action = impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getCurrentEffectImpact();
            }
            // Cmd: Calculating delta;
            if (    (action != 0)
                    && (!isThisReapplyAction || currentEffectToHandle.isReapply()) ) {
                Map<String, Map<String, Map<String, Integer>>> featureDeltas = impactData.getEffectsDeltaFromFeature();

                // The inherited setSign gives the action the sign this effect calls for before it
                // is added to the feature deltas.
                final int curDmg = setSign(currentEffectToHandle, action);
                // The value returned for the feature delta map becomes this effect's current delta
                // on its impact entry.
                final int result = processDeltaForEffect(currentEffectToHandle, featureDeltas, curDmg, true);
                // Cmd: Updating map;
                impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setCurrentEffectDelta(result);
            } else {
                impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setCurrentEffectDelta(action);
            }
        }
    }

    /**
     * res is local, so everything this method decides persists only through setters on the effect,
     * which later calculations read.
     */
    private void resolveEffectDelta(FeatureEffect modifier, FeatureBehaviorInProgress inProgress) {
        Integer res = 0;
        // For an already resolved effect, only the processed expression may be redone, with
        // rolled-once dice, when the value is an expression needing total recalculation or the
        // effect rolls each time; the calculated action value is not changed on this path.
        if (modifier.isResolved()) {
            if (modifier.getActionValue().isExpression() && modifier.isTotalRecalculationRequired()) {
                // reprocess
                modifier.setProcessedExpression(
                        app.accessScriptManager().processRollOnceDiceExpressions(
                                modifier.getActionValue().getExpression(),
                                modifier,
                                inProgress
                        )
                );
                res = modifier.getCalculatedActionValue();
            } else {
                if (modifier.isRollEachTime()) {
                    modifier.setProcessedExpression(
                            app.accessScriptManager().processRollOnceDiceExpressions(
                                    modifier.getActionValue().getExpression(),
                                    modifier,
                                    inProgress
                            )
                    );
                }
                res = modifier.getActionValue().getValue();
            }
        } else {
            // Process expression if any;
            if (modifier.getActionValue().isExpression()) {
                // For an unresolved effect that rolls each time, dice are processed first, so
                // evaluation below is skipped unless total recalculation is required.
                if (modifier.isRollEachTime()) {
                    modifier.setProcessedExpression(
                            app.accessScriptManager().processRollOnceDiceExpressions(
                                    modifier.getActionValue().getExpression(),
                                    modifier,
                                    inProgress
                            )
                    );
                }
                // A full evaluation stores its result both as the processed expression text and as
                // the calculated action value.
                if (modifier.getProcessedExpression() == null || modifier.isTotalRecalculationRequired()) {
                    // initial calculation;
                    res = app.accessScriptManager().evalExpression(
                            modifier,
                            inProgress
                    );
                    modifier.setProcessedExpression(String.valueOf(res));
                    modifier.setCalculatedActionValue(res);
                }
            } else {
                // A plain value is copied into the calculated action value so later steps can read
                // it like an evaluated one.
                res = modifier.getActionValue().getValue();
                modifier.setCalculatedActionValue(res);
            }
        }
        // Marks the effect resolved so the next beforeEffectCalculation takes the resolved path
        // above.
        modifier.setResolved(true);
    }

}
