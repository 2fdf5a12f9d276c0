/*
 * Supplies shared state and arithmetic for effect handlers: fields that subclasses fill with the
 * game systems, feature types, modify targets and groups they accept, empty lifecycle hooks to
 * override, and helpers that turn a stored per-target impact into a signed, reapply-accumulated
 * delta. rollDiceForCompatibleEffects fixes an effect's action value. impactEffectAndModifyDelta
 * reads the impact stored on the effect's CreatureImpactedEffect, passes it through setSign,
 * handleReapplyMultiplication and processDeltaForEffect in turn, and writes the merged result back
 * as the current delta. init must run before the helpers, since it sets the app used for
 * expression evaluation and the logger used by selectFeatureHit.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect.model;

import com.ralvavia.temp_extraction.plugin.FeatureCalculationUtils;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

public abstract class BasicFeatureEffectHandler implements FeatureEffectHandler
{
	/**
	 * Static, so every init call, from any subclass, replaces this one logger shared by all
	 * handlers; it stays null until some handler's init has run.
	 */
	protected static Logger lg;

	/**
	 * The compatibility lists start empty. With an empty modify group or modify target list,
	 * isEffectsCompatibleWithHandler rejects every effect, so a subclass must add the accepted
	 * keys or ALL.
	 */
	protected List<String> compatibleGameSystems = new ArrayList<String>();
	protected List<String> compatibleFeatureTypes = new ArrayList<String>();
	protected List<String> compatibleModifyTargets = new ArrayList<String>();
	protected List<String> compatibleModifyGroups = new ArrayList<String>();
	/**
	 * handlerType and key stay null until a subclass assigns them; getType and getKey return them
	 * as they are.
	 */
	protected HandlerType handlerType;
	protected String key;


	/**
	 * Set by init; rollDiceForCompatibleEffects calls app.accessScriptManager(), so that helper
	 * needs init to have run first.
	 */
	protected AbstractApp app;

	@Override
	public List<String> getCompatibleGameSystems()
	{
		return compatibleGameSystems;
	}

	@Override
	public List<String> getCompatibleFeatureTypes()
	{
		return compatibleFeatureTypes;
	}

	@Override
	public List<String> getCompatibleModifyTargets()
	{
		return compatibleModifyTargets;
	}

	@Override
	public List<String> getCompatibleModifyGroups()
	{
		return compatibleModifyGroups;
	}

	@Override
	public HandlerType getType()
	{
		return handlerType;
	}

	@Override
	public String getKey()
	{
		return key;
	}

	@Override
	public void init(AbstractApp app)
	{
		this.app = app;
		lg = LoggingManager.getLogger(getClass());
	}

	@Override
	public void clearCalculations(FeatureBehaviorInProgress feature)
	{
	}

	@Override
	public void beforeFeatureCalculation(FeatureBehaviorInProgress featureEffectFlow)
	{
	}

	@Override
	public void beforeEffectCalculation(FeatureEffectInProgress featureEffectInProgress)
	{
	}

	@Override
	public void afterApplyTarget(FeatureBehaviorInProgress feature, AbstractCreatureInPlay creatureInPlay, CreaturesFeatureImpactData featureImpactData)
	{
	}

	@Override
	public void afterFirstExecution(FeatureBehaviorInProgress feature)
	{
	}

	@Override
	public void cancel(CreaturesFeatureImpactData featureImpactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress feature,
					   FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger)
	{
		if(currentEffectToHandle.getTrigger().equals(FeatureEffectTrigger.OnCancel))
		{
		}
	}

	@Override
	public void apply(CreaturesFeatureImpactData featureImpactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress feature)
	{
	}

	@Override
	public void calculate(CreaturesFeatureImpactData featureImpactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress feature,
						  FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger)
	{
	}

	@Override
	public void calculateReapply(CreaturesFeatureImpactData featureImpactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress feature,
								 FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger)
	{
	}

	@Override
	public boolean isEffectsCompatibleWithHandler(FeatureEffect effect)
	{
		// && binds tighter than ||, so the effect is rejected when either its modify group or its
		// modify target is not accepted. Example: groups [ALL] with targets [HP] accept an effect
		// targeting HP in any group, but reject one targeting AC.
		if(!compatibleModifyGroups.contains(ALL) &&
			!compatibleModifyGroups.contains(effect.getModifyGroup()) ||
			!compatibleModifyTargets.contains(ALL) &&
			!compatibleModifyTargets.contains(effect.getModifyTarget()))
			return false;
		return true;
	}

	protected void impactEffectAndModifyDelta(CreaturesFeatureImpactData featureImpactData, AbstractCreatureInPlay target,
											  FeatureEffect currentEffectToHandle, Boolean isThisReapplyAction, FeatureEffectTrigger currentTrigger)
	{
		Map<String, Map<String, Map<String, Integer>>> featureDeltas = featureImpactData.getEffectsDeltaFromFeature();

		// The impacted-effect entry for the effect's processing id must exist; if the lookup
		// returns null, the chained call throws NullPointerException.
		if(!featureImpactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isCurretRoundSaveResult() &&
			(!isThisReapplyAction || currentEffectToHandle.isReapply()) ||
			currentEffectToHandle.isApplyOnSavePassed())
		{//first statement: not saved this round, and either not a reapply action or reapply allowed
			//second statement is for onSave: if it passes it works even on the first check
			int action = 0;
			// A null stored impact counts as 0, so the delta then comes out as 0 after signing.
			if(null != featureImpactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getCurrentEffectImpact())
				action = featureImpactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getCurrentEffectImpact();

			int curDmg = setSign(currentEffectToHandle, action);

			curDmg = handleReapplyMultiplication(featureImpactData, currentEffectToHandle, isThisReapplyAction, currentTrigger, curDmg);
			// The value stored as the current delta is the one processDeltaForEffect returns,
			// which differs from curDmg when the slot already held a value.
			int result = processDeltaForEffect(currentEffectToHandle, featureDeltas, curDmg, true);
			featureImpactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setCurrentEffectDelta(result);
		}
	}

	/**
	 * Healing always yields a non-negative value, while any other effect negates the impact.
	 * Example: action 5 gives 5 for healing and -5 otherwise; action -5 gives 5 in both cases.
	 */
	protected int setSign(FeatureEffect currentEffectToHandle, int action)
	{
		int curDmg;
		if(currentEffectToHandle.isHealing())
		{
			curDmg = Math.abs(action);
		}
		else
		{
			curDmg = -(action);
		}
		return curDmg;
	}

	/**
	 * With a null effectTrigger, curDmg comes back unchanged and no history is touched. Otherwise
	 * impactHistory holds one entry per application, keyed 1 to reapplyMult.
	 */
	protected int handleReapplyMultiplication(CreaturesFeatureImpactData featureImpactData, FeatureEffect currentEffectToHandle, Boolean isThisReapplyAction, FeatureEffectTrigger effectTrigger, int curDmg)
	{
		//series of checks for reapply
		if(effectTrigger != null)
		{
			int reapplyTime = featureImpactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getReapplyMult();
			// On a non-reapply action, or when the count is still 0, the else branch restarts the
			// history at key 1 and sets the count to 1.
			if(isThisReapplyAction && reapplyTime >= 1)
			{//at least one application happened
				int historySum = 0;
				// Every key from 1 to reapplyTime must be present, because unboxing a missing
				// entry throws NullPointerException.
				for(int i = 1; i <= reapplyTime; i++)
				{
					historySum += featureImpactData.getEffectsImpacted().
						get(currentEffectToHandle.getProcessingId()).getImpactHistory().get(i);
				}

				if(currentEffectToHandle.getTrigger().equals(effectTrigger))
				{
					// Example: history {1:-4}, count 1 and curDmg -3 with the effect's own trigger
					// give history {1:-4, 2:-3}, count 2, and a return of -7. With another trigger
					// nothing is recorded and -4 is returned.
					reapplyTime++;
					//only collect if it is for your trigger
					featureImpactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getImpactHistory().put(reapplyTime, curDmg);

					//add all previous applications to the current one
					curDmg += historySum;
					//remember the reapply count
					featureImpactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setReapplyMult(reapplyTime);
				}
				else
				{//even if not your trigger, the accumulated value is still needed
					curDmg = historySum;
				}
			}
			else
			{
				//save first calculation into history
				featureImpactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getImpactHistory().put(1, curDmg);
				//set the reapply count to the one (first application)
				featureImpactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setReapplyMult(1);
			}
		}
		return curDmg;
	}

	/**
	 * Returns the history sum only after more than one application. Example: history {1:-4, 2:-3}
	 * with count 2 returns -7, while count 1 returns 0 even though key 1 is filled.
	 */
	protected int getWholeReapplyDamage(CreaturesFeatureImpactData featureImpactData, FeatureEffect currentEffectToHandle)
	{
		//sum of the impact history, only if the effect was reapplied
			int reapplyTime = featureImpactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getReapplyMult();
			if(reapplyTime > 1)
			{
				int historySum = 0;
				for(int i = 1; i <= reapplyTime; i++)
				{
					historySum += featureImpactData.getEffectsImpacted().
						get(currentEffectToHandle.getProcessingId()).getImpactHistory().get(i);
				}

				return historySum;
			}
		return 0;
	}

	@Override
	public void afterApplyFeature(FeatureBehaviorInProgress feature)
	{

	}

	@Override
	public void afterApplyEffect(FeatureEffectInProgress effectInProgress)
	{
	}

	//stores the value in the feature deltas and returns the resolved delta
	protected int processDeltaForEffect(FeatureEffect currentEffectToHandle, Map<String, Map<String, Map<String, Integer>>> deltas, int curDmg, boolean forcedStacking)
	{
		int oldDmg = 0;
		int delta = 0;
		// deltas nests group, then target, then type. A missing group or target gets fresh maps
		// holding curDmg, and a missing type under an existing target also stores curDmg. Only an
		// existing value is combined with curDmg, through FeatureCalculationUtils.resolveEffect,
		// with forcedStacking passed along. The returned value is the one left in the map.
		if(deltas.containsKey(currentEffectToHandle.getModifyGroup()))
		{
			Map<String, Map<String, Integer>> group = deltas.get(currentEffectToHandle.getModifyGroup());
			if(group.containsKey(currentEffectToHandle.getModifyTarget()))
			{
				if(group.get(currentEffectToHandle.getModifyTarget()).containsKey(currentEffectToHandle.getModifyType()))
				{
					oldDmg = group.get(currentEffectToHandle.getModifyTarget()).get(currentEffectToHandle.getModifyType());
					delta = FeatureCalculationUtils.resolveEffect(currentEffectToHandle.getModifyType(), oldDmg, curDmg, forcedStacking);
				}
				else
				{
					delta = curDmg;
				}
				group.get(currentEffectToHandle.getModifyTarget()).put(currentEffectToHandle.getModifyType(), delta);
			}
			else
			{
				Map<String, Integer> item = new HashMap<String, Integer>();
				item.put(currentEffectToHandle.getModifyType(), curDmg);
				group.put(currentEffectToHandle.getModifyTarget(), item);
				delta = curDmg;
			}
		}
		else
		{//there is no such group at all
			Map<String, Map<String, Integer>> group = new HashMap<String, Map<String, Integer>>();
			Map<String, Integer> item = new HashMap<String, Integer>();
			item.put(currentEffectToHandle.getModifyType(), curDmg);
			group.put(currentEffectToHandle.getModifyTarget(), item);
			delta = curDmg;
			deltas.put(currentEffectToHandle.getModifyGroup(), group);
		}
		return delta;
	}

	/**
	 * Returns the creature's per-round delta for the modifier unless it is less than this feature's own delta.
	 *
	 * @return the creature's per-round delta, or 0 if it is less than the feature's delta or missing
	 */
	protected int selectFeatureHit(String modGroup, String modTarget,
	                             String modType, AbstractCreatureInPlay target, CreaturesFeatureImpactData featureImpactData)
	{
		// A missing group, whether in the creature's per-round deltas or in the feature's own
		// deltas, surfaces as NullPointerException and makes the method return 0.
		try
		{
			int totalHit = 0;
			try
			{
				totalHit = target.getTemplate().getCreatureTemplateModifiers().
					getEffectsImpactedDeltaPerRound().get(modGroup).get(modTarget).get(modType);
			}
			catch (Exception e) {
				// Any failure of the lookup above leaves totalHit at 0. If the target key is
				// absent from an existing group, it is added as an empty map in the creature's
				// per-round deltas.
				if(!target.getTemplate().getCreatureTemplateModifiers().
					getEffectsImpactedDeltaPerRound().get(modGroup).containsKey(modTarget))
				{
					target.getTemplate().getCreatureTemplateModifiers().
						getEffectsImpactedDeltaPerRound().get(modGroup).put(modTarget, new HashMap<String, Integer>());
				}
			}
			lg.error("current total from featureHit is "+totalHit+" for "+modGroup+" | "+modTarget+" | "+modType);
			int featureHit = featureImpactData.getEffectsDeltaFromFeature().get(modGroup).get(modTarget).get(modType);

			// Example: a creature total of 7 with a feature delta of 5 returns 7, while a total of
			// 3 with a feature delta of 5 returns 0.
			if(totalHit<featureHit) return 0; else return totalHit;
		}
		catch(NullPointerException e)
		{
			lg.error("effect doesn't exist "+modTarget +" - "+modType);
			return 0;
		}
	}

	/**
	 * Resolves the action value of a compatible effect, evaluating its expression when needed.
	 * @param inProgress effect in progress
	 */
	protected void rollDiceForCompatibleEffects(FeatureEffectInProgress inProgress)
	{
		// Effects this handler does not accept are left untouched.
		if(isEffectsCompatibleWithHandler(inProgress.getEffect()))
		{//do only if handler can use it
			FeatureEffect featureEffect = inProgress.getEffect();
			int delta = 0;

			if(featureEffect.getActionValue().isExpression())
			{
				Integer res = 0;
				//roll-each-time effects only get their roll-once dice resolved here
				if(featureEffect.isRollEachTime())
				{
					// On this path calculatedActionValue is left unchanged; only the processed
					// expression is replaced.
					featureEffect.setProcessedExpression(app.accessScriptManager().
						processRollOnceDiceExpressions(featureEffect.getActionValue().getExpression(),
							inProgress.getEffect(), inProgress.getFeatureBehaviorInProgress()));
				}
				else if(featureEffect.getProcessedExpression() == null || featureEffect.isTotalRecalculationRequired())
				{
					// The result is cached as the processed expression, so later calls skip
					// evaluation until it is null again or total recalculation is required. The
					// stored action value is the magnitude: a result of -6 caches "-6" and sets 6.
					res = app.accessScriptManager().evalExpression(featureEffect, inProgress.getFeatureBehaviorInProgress());
					featureEffect.setProcessedExpression(String.valueOf(res));
					featureEffect.setCalculatedActionValue(Math.abs(res));
				}
			}
			else
			{
				// A plain value is copied as it is, sign included.
				delta = featureEffect.getActionValue().getValue();
				featureEffect.setCalculatedActionValue(delta);
			}
		}
	}

	protected boolean impactedEffectsContainsModTarget(String target, CreaturesFeatureImpactData effectsImpactedBeforeFeature)
	{
		// Linear scan that returns on the first match, and false for an empty collection.
		for (CreatureImpactedEffect effect : effectsImpactedBeforeFeature.getEffectsImpacted().values()){
			if(effect.getEffect().getModifyTarget().equals(target))
				return true;
		}
		return false;
	}
}
