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

/**
 * handles damage based on spells being cast
 */
public class SpellTotalDamageHandler extends BasicFeatureEffectHandler {

    /**
     * Handles only Spell features whose modify group and target are both "HP".
     */
    @Override
    public void init(AbstractApp app) {
        super.init(app);

        this.compatibleGameSystems.add("ALL");
        this.compatibleFeatureTypes.add("Spell");
        this.compatibleModifyTargets.add("HP");
        this.compatibleModifyGroups.add("HP");

        key = "DAMAGE_HANDLER";
        this.handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }

    @Override
    public void beforeEffectCalculation(FeatureEffectInProgress inProgress) {
        // Only effects this handler is compatible with get their value resolved before
        // calculation.
        if(isEffectsCompatibleWithHandler(inProgress.getEffect())){
            resolveEffectDelta(inProgress.getEffect(), inProgress.getFeatureBehaviorInProgress());
        }
    }

    @Override
    public void apply(final CreaturesFeatureImpactData impactData,
                      final AbstractCreatureInPlay creatureInPlay,
                      FeatureBehaviorInProgress inProgress) {
            //damage target must be hp for now
            if (impactData.getEffectsDeltaFromFeature().containsKey("HP")
                    && impactData.getEffectsDeltaFromFeature().get("HP").containsKey("HP")) {
                // The impact of each modify type is summed. A negative total hurts by its
                // magnitude and a positive one heals, so -7 and +3 give hurt(4). A zero total does
                // neither, but the HP delta is still recorded.
                int total = 0;
                for(String modType : impactData.getEffectsDeltaFromFeature().get("HP").get("HP").keySet()){
                    total += selectFeatureHit("HP", "HP", modType, creatureInPlay, impactData);
                }
                if (total<0) {
                    creatureInPlay.getTemplate().hurt(-total);
                } else if (total>0){
                    creatureInPlay.getTemplate().heal(total, false);
                }
                //set the impact data hp change
                impactData.setHpDelta(total);
                //update prior HP
                creatureInPlay.getTemplate().updatePriorHP();
            }
    }


    @Override
    public void calculate(CreaturesFeatureImpactData impactData,
                          AbstractCreatureInPlay target,
                          FeatureBehaviorInProgress inProgress,
                          FeatureEffect currentEffectToHandle,
                          FeatureEffectTrigger currentTrigger) {
        impactEffectAndModifyDelta(impactData, target, currentEffectToHandle, false, currentTrigger);
    }

    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData,
                                 AbstractCreatureInPlay creatureInPlay,
                                 FeatureBehaviorInProgress inProgress,
                                 FeatureEffect currentEffectToHandle,
                                 FeatureEffectTrigger currentTrigger) {
        impactEffectAndModifyDelta(impactData, creatureInPlay, currentEffectToHandle, true, currentTrigger);
    }

    @Override
    protected void impactEffectAndModifyDelta(CreaturesFeatureImpactData impactData,
                                              AbstractCreatureInPlay target,
                                              FeatureEffect currentEffectToHandle,
                                              Boolean isThisReapplyAction,
                                              FeatureEffectTrigger currentTrigger) {

        // This runs when the trigger matches, when no trigger is given, or when the effect applies
        // immediately.
        if (currentEffectToHandle.getTrigger().equals(currentTrigger) || currentTrigger == null || currentEffectToHandle.isApplyImmediately()) {
            Map<String, Map<String, Map<String, Integer>>> featureDeltas = impactData.getEffectsDeltaFromFeature();
            //get value PER the GROUP & TARGET
            int action = 0;
            // A negated save forces 0 only for effects that use a save.
            if (!currentEffectToHandle.getUseSave().equals(FeatureEffectUseSave.None) && impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isNegated()) {
                //if we use a save, and the save is negated, then it's 0
                action = 0;
            } else {
                //need to adjust action value by save applied
                action = impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getCurrentEffectImpact();
            }
            //if there is no impact now but a delta was applied before, reverse that delta
            if (action == 0 && impactData.getEffectsImpacted().get(Integer.valueOf(currentEffectToHandle.getProcessingId())).getCurrentEffectDelta().intValue() != 0) {
                action = impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getCurrentEffectDelta().intValue() * -1;
                //reset the impact, otherwise the recalc workflow times this by -1 again, which puts this at +5 (from -5)
                impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setCurrentEffectImpact(action);
            }
            //we want to set this even if its 0 action value (if this is instant, instant resets next turn, so we need current effect to keep track that its set to 0 because it was previously an impact)
            if (action != 0 && (isThisReapplyAction == false || currentEffectToHandle.isReapply())) {
                // processed without forced stacking
                int curDmg = setSign(currentEffectToHandle, action);
                // This is processed without forced stacking. The result, which may be combined
                // with an earlier delta of the same type, becomes the effect's current delta.
                int result = processDeltaForEffect(currentEffectToHandle, featureDeltas, curDmg, false);
                //set the impacted effect delta so save information is current
                impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setCurrentEffectDelta(result);
            } else {
                // When the action is 0, or on a reapply pass for an effect that is not reapplied,
                // the delta map is left alone and only the raw action is recorded.
                impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setCurrentEffectDelta(action);
            }
            if (app.accessPreferences().accessBoolean("enableVerboseDispatchLogging")) {
                System.out.println("action value is " + action);
            }

        }
    }

    /**
     * This works only through the modifier's setters, and nothing is returned. Because it always
     * ends by marking the modifier resolved, the first call takes the unresolved branch and later
     * calls take the resolved one.
     */
    private void resolveEffectDelta(FeatureEffect modifier, FeatureBehaviorInProgress inProgress) {
        Integer res = 0;
        if (modifier.isResolved()) {
            //expression is key to this, without it, the expression will always be what it is (1d6, etc)
            if (modifier.getActionValue().isExpression() && modifier.isTotalRecalculationRequired()) {
                // calculated action value is the direct result (not the formatted processed expression)
                //this should only ever matter if actionValue is an expression, NOT an actual value.
                modifier.setProcessedExpression(app.accessScriptManager().processRollOnceDiceExpressions(modifier.getActionValue().getExpression(), modifier, inProgress));
                // The recalculated value is read back here, not stored again.
                res = modifier.getCalculatedActionValue();
            } else {
                //previously resolved: reroll only in roll each time mode, then use the action value
                if (modifier.isRollEachTime()) {
                    modifier.setProcessedExpression(app.accessScriptManager().processRollOnceDiceExpressions(modifier.getActionValue().getExpression(), modifier, inProgress));
                }
                res = modifier.getActionValue().getValue();
            }
        } else {
            if (modifier.getActionValue().isExpression()) {
                if (modifier.isRollEachTime()) {
                    modifier.setProcessedExpression(app.accessScriptManager().processRollOnceDiceExpressions(modifier.getActionValue().getExpression(), modifier, inProgress));
                }
                //evaluate when there is no processed expression yet or a full recalculation is required
                if (modifier.getProcessedExpression() == null || modifier.isTotalRecalculationRequired()) {
                    // Evaluation happens only when there is no processed expression yet or a full
                    // recalculation is required. The result is stored both as the processed
                    // expression text and as the calculated value.
                    res = app.accessScriptManager().evalExpression(modifier, inProgress);
                    modifier.setProcessedExpression(String.valueOf(res));
                    modifier.setCalculatedActionValue(res);
                }
            } else {
                // A plain value is copied to the calculated action value as it is.
                res = modifier.getActionValue().getValue();
                modifier.setCalculatedActionValue(res);
            }
        }
        modifier.setResolved(true);
    }
}
