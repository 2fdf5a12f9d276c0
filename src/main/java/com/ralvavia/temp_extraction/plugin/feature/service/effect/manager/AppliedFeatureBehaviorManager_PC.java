/*
 * Manages applied feature behaviors without any delayed queue or trigger scanning. Cancelling an
 * effect undoes it on every active creature that holds it, removes its template and notifies
 * listeners. OnCancel runs assign the targets and then either ask for a decision or recalculate
 * and execute with no delay. Elapse, on-equip decay and single-creature cancel do nothing here.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.effect.manager;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AppliedFeatureBehaviorManager_PC extends AbstractAppliedFeatureBehaviorManager
{

	public AppliedFeatureBehaviorManager_PC(AbstractApp app)
	{
		super(app);
	}

	@Override
	public void elapseAppliedFeatureEffect(AppliedFeatureBehavior effect)
	{

	}

	@Override
	public void decayOnEquipAppliedFeatures(int rounds)
	{
	}

	/**
	 * No OnCancel trigger runs here, only active creatures are checked, each one cast to
	 * CreatureInPlay, and the effect's template is removed after the undo.
	 */
	@Override
	public void cancelAppliedFeatureEffect(AppliedFeatureBehavior effect)
	{
		List<AbstractCreatureInPlay> targets = new ArrayList<>();
		Iterator i = abstractApp.accessGame().getActiveCreatures().iterator();

		while (i.hasNext())
		{
			CreatureInPlay mob = (CreatureInPlay) i.next();

			if (creatureContainsEffect(effect, mob))
			{
				targets.add(mob);
			}
		}

		undoEffect(effect, targets);

		removeTemplateIfExist(effect);

		effect.notifyEffectChangeListeners();

	}

	@Override
	public void cancelAppliedFeatureEffect(AppliedFeatureBehavior effect, AbstractCreatureInPlay creatureInPlay)
	{

	}

	/**
	 * The effect argument isn't used; the OnCancel run always targets every creature the behavior
	 * reports.
	 */
	@Override
	public void processOnCancel(AppliedFeatureBehavior behavior, FeatureEffect effect)
	{
		Set<AbstractCreatureInPlay> creatureSet = behavior.getTargets(Rules.getInstance().getAbstractApp());

		List<AbstractCreatureInPlay> creatureInPlayList = new ArrayList<>(creatureSet);
		processOnCancel(behavior, creatureInPlayList);
	}

	/**
	 * Decisions are requested through the overload without the initial flag, and no pause is set
	 * first. The direct path recalculates before executing, with initial false and no delay.
	 */
	@Override
	protected void processOnCancel(AppliedFeatureBehavior effect, List<AbstractCreatureInPlay> creatureInPlayList)
	{
		effect.getFeatureBehaviorInProgress().assignTriggeredTargets(creatureInPlayList, FeatureEffectTrigger.OnCancel);

		if(checkReapplyDecisionRequired(FeatureEffectTrigger.OnCancel))
		{
			abstractApp.accessFeatureBehaviorManager().demandTriggeredDecision(effect, FeatureEffectTrigger.OnCancel, TriggerDelayType.NONE);
		}
		else
		{
			abstractApp.accessFeatureBehaviorManager().recalculateTriggeredEffects(
					effect.getFeatureBehaviorInProgress(),
					FeatureEffectTrigger.OnCancel,
					false,
					TriggerDelayType.NONE);

			abstractApp.accessFeatureBehaviorManager().executeTriggeredFeature(
					effect.getFeatureBehaviorInProgress(),
					FeatureEffectTrigger.OnCancel,
					false,
					TriggerDelayType.NONE);
		}
	}
}
