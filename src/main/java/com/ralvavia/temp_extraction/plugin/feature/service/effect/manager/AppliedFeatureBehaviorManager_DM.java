/*
 * Drives feature effects on the DM side by turning game events into trigger runs. Turn start
 * (OnTarget, OnCaster), the template triggers found by FeatureMapTemplateCalculator, round start
 * and cancellation each pick the matching effect-in-progress entries, point their triggered
 * targets at the affected creatures and pass them to runExecution. runExecution hands each run to
 * the app's feature behavior manager, which either asks for a decision or recalculates and
 * executes at once, and afterwards runs the OnCancel child features. Effects whose delay type
 * isn't NONE go into the delayed list instead, and runDelayed replays them when that delay type
 * comes round. Most paths cast abstractApp to DM, so the constructor taking an app must be used.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.effect.manager;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.DelayedTriggeredFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerCancelCondition;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureMapTemplateCalculator;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppliedFeatureBehaviorManager_DM extends AbstractAppliedFeatureBehaviorManager
{
	@Deprecated
	public AppliedFeatureBehaviorManager_DM()
	{
		// Leaves abstractApp null, so accessDM() returns null and any method that reaches it, or
		// uses abstractApp directly, throws a NullPointerException.
		super(null);
	}

	/**
	 * Pending delayed runs, one entry per matching effect queued by addCreatureToDelayed.
	 * runDelayed removes an entry only when it runs, so entries for other delay types stay queued
	 * across calls.
	 */
	private List<DelayedTriggeredFeatureBehavior> delayed = new ArrayList<>();

	public AppliedFeatureBehaviorManager_DM(AbstractApp app)
	{
		super(app);
	}

	/**
	 * Replays and drains the queued entries of the given delay type in queue order. For example,
	 * with [A: TURN_START, B: ROUND_START] queued, runDelayed(TURN_START) runs A with its stored
	 * targets, removes A and leaves B. The explicit Iterator is what lets entries be removed while
	 * the list is being walked.
	 */
	@Override
	public void runDelayed(TriggerDelayType delayType)
	{
		Iterator<DelayedTriggeredFeatureBehavior> it = this.delayed.iterator();
		while (it.hasNext())
		{
			DelayedTriggeredFeatureBehavior delayedEffect = it.next();

			if (delayedEffect.getDelayType().equals(delayType))
			{
				final FeatureEffectTrigger trigger = delayedEffect.getTrigger();
				List<AbstractCreatureInPlay> creatureInPlays = new ArrayList<>(delayedEffect.getTargets());

				FeatureBehaviorInProgress inProgress = delayedEffect.getBehavior().getFeatureBehaviorInProgress();

				System.out.println("[runDelayed] roll each time is " + inProgress.getEffectInProgress().isRollEachTime());
				// Resets the triggered targets to exactly the creatures stored at queue time,
				// dropping whatever an earlier run assigned.
				inProgress.clearTriggeredTargets();
				inProgress.assignTriggeredTargets(creatureInPlays, delayedEffect.getTrigger());
				// With rollEachTime set, the stored primary and secondary roll of every creature
				// in the impact map is nulled before the run; without it the earlier rolls stay in
				// the map.
				if (inProgress.getEffectInProgress().isRollEachTime())
				{
					Map<Long, CreaturesFeatureImpactData> impactDataMap = inProgress.getImpactDataMap();
					for (Map.Entry<Long, CreaturesFeatureImpactData> entry : impactDataMap.entrySet())
					{
						entry.getValue().setPrimaryRoll(null);
						entry.getValue().setSecondaryRoll(null);
					}
				}

				runExecution(delayType, delayedEffect.getBehavior(), trigger, false);

				it.remove();
			}
		}
	}

	/**
	 * Queues one entry per effect-in-progress whose trigger matches and whose delay type isn't
	 * NONE, each carrying that effect's own delay type, with the given targets added to the
	 * entry's own target list. A behavior with two such effects yields two entries, and one with
	 * none queues nothing.
	 */
	public void addCreatureToDelayed(List<AbstractCreatureInPlay> targets, AppliedFeatureBehavior behavior, FeatureEffectTrigger trigger)
	{
		for (FeatureEffectInProgress effectInProgress : behavior.getFeatureBehaviorInProgress().getEffectInProgresses())
		{
			if (effectInProgress.getEffect().getTrigger().equals(trigger)
					&& !effectInProgress.getEffect().getDelayType()
					.equals(TriggerDelayType.NONE))
			{
				DelayedTriggeredFeatureBehavior triggeredFeatureBehavior =
						new DelayedTriggeredFeatureBehavior(behavior, trigger, effectInProgress.getEffect().getDelayType());
				triggeredFeatureBehavior.getTargets().addAll(targets);
				this.delayed.add(triggeredFeatureBehavior);
			}
		}
	}

	/**
	 * Handles a creature staying inside a template. Each on-stay behavior found for it runs its
	 * immediate OnStay effects now, with the creature as the only target, and its delayed OnStay
	 * effects are queued with the same one-creature list; a behavior holding both kinds does both.
	 */
	public void handleOnStay(AbstractCreatureInPlay creatureInPlay)
	{
		List<AppliedFeatureBehavior> effects = FeatureMapTemplateCalculator.findOnStayAppliedEffectsForCreature(creatureInPlay, accessDM());

		List<AbstractCreatureInPlay> tragets = new ArrayList<AbstractCreatureInPlay>()
		{
			{
				add(creatureInPlay);
			}
		};

		for (AppliedFeatureBehavior effect : effects)
		{

			if (checkFeatureHasTrigger(effect.getFeatureBehaviorInProgress(), FeatureEffectTrigger.OnStay))
			{
				effect.getFeatureBehaviorInProgress().assignTriggeredTargets(tragets, FeatureEffectTrigger.OnStay);
				runExecution(TriggerDelayType.NONE, effect, FeatureEffectTrigger.OnStay, false);
			}

			if (checkFeatureHasDelayedTrigger(effect.getFeatureBehaviorInProgress(), FeatureEffectTrigger.OnStay))
			{
				addCreatureToDelayed(tragets, effect, FeatureEffectTrigger.OnStay);
			}

		}
	}


	/**
	 * For each behavior the creature triggered, handles at most one effect-in-progress: the first
	 * in list order whose template-triggered cancel condition, or whose own trigger, is among the
	 * found triggers. For the same effect, a matching cancel condition wins and cancels through
	 * the feature behavior manager; otherwise the creature becomes the sole triggered target and
	 * the trigger runs with no delay.
	 */
	public void handleTemplateBoundEffects(AbstractCreatureInPlay creatureInPlay)
	{

		Map<AppliedFeatureBehavior, List<FeatureEffectTrigger>> triggerred = FeatureMapTemplateCalculator.findEnterExitTriggers(accessDM(), creatureInPlay);

		Iterator<AppliedFeatureBehavior> it = triggerred.keySet().iterator();


		while (it.hasNext())
		{
			AppliedFeatureBehavior effect = it.next();
			FeatureBehaviorInProgress inProgress = effect.getFeatureBehaviorInProgress();
			boolean proccessed = false;

			for (FeatureEffectInProgress effectInProgress : inProgress.getEffectInProgresses())
			{

				FeatureEffectTrigger trigger = effectInProgress.getEffect().getTrigger();
				TriggerCancelCondition cancelCondition = effectInProgress.getEffect().getCancelCondition();
				// Checked at the top of the following pass, so the loop ends right after the first
				// effect that was processed.
				if (proccessed)
				{
					break;
				}
				if (cancelCondition.isTemplateTriggered() && triggerred.get(effect).contains(cancelCondition.toTrigger()))
				{
					accessDM().accessFeatureBehaviorManager().runCancelByCondition(cancelCondition, inProgress, creatureInPlay);
					proccessed = true;
				} else if (triggerred.get(effect).contains(trigger))
				{
					inProgress.assignTriggeredTargets(new ArrayList<AbstractCreatureInPlay>()
					{
						{
							add(creatureInPlay);
						}
					}, trigger);
					runExecution(TriggerDelayType.NONE, effect, trigger, false);


					proccessed = true;

				}
			}
		}
	}

	/**
	 * Runs at a creature's turn start: OnTarget for the behaviors on the creature, OnCaster for
	 * the behaviors it cast, then the TURN_START queue. Because the queue runs last, entries with
	 * a TURN_START delay that the two steps above just queued are replayed within this same call.
	 */
	public void handleOnTargetOnCaster(CreatureInPlay mobUp)
	{
		findAndProcessOnTarget(mobUp);
		findAndProcessOnCaster(mobUp);
		runDelayed(TriggerDelayType.TURN_START);
	}

	/**
	 * Round-start driver working in two passes over the active creatures. The first pass runs
	 * every OnCancel effect with a ROUND_START delay for all creatures before the second pass runs
	 * the OnTarget, OnCaster and OnStay ROUND_START effects creature by creature. Entries that
	 * aren't AbstractCreatureInPlay are skipped. A behavior runs once per matching effect, so two
	 * matching effects on one behavior give two runs.
	 */
	@Override
	public void collectAndRunOnRoundStart()
	{
		Iterator i = accessDM().accessGame().getActiveCreatures().iterator();

		while (i.hasNext())
		{
			Object o = i.next();
			if (o instanceof AbstractCreatureInPlay)
			{
				AbstractCreatureInPlay creatureInPlay = (AbstractCreatureInPlay) o;

				for (AppliedFeatureBehavior effect : creatureInPlay.getAppliedFeatureBehaviorList())
				{
					for (FeatureEffectInProgress effectInProgress : effect.getFeatureBehaviorInProgress().getEffectInProgresses())
					{
						if (effectInProgress.getEffect().getTrigger().equals(FeatureEffectTrigger.OnCancel) &&
								effectInProgress.getEffect().getDelayType().equals(TriggerDelayType.ROUND_START))
						{
							FeatureBehaviorInProgress inProgress = effect.getFeatureBehaviorInProgress();
							// Cleared first so the run targets only this creature and not targets
							// left over from an earlier trigger.
							inProgress.clearTriggeredTargets();
							inProgress.assignTriggeredTargets(new ArrayList<AbstractCreatureInPlay>()
							{
								{
									add(creatureInPlay);
								}
							}, FeatureEffectTrigger.OnCancel);
							runExecution(TriggerDelayType.ROUND_START, effect, FeatureEffectTrigger.OnCancel, false);
						}
					}
				}


			}
		}


		i = accessDM().accessGame().getActiveCreatures().iterator();

		while (i.hasNext())
		{
			Object o = i.next();
			if (o instanceof AbstractCreatureInPlay)
			{
				AbstractCreatureInPlay creatureInPlay = (AbstractCreatureInPlay) o;

				for (AppliedFeatureBehavior effect : creatureInPlay.getAppliedFeatureBehaviorList())
				{
					for (FeatureEffectInProgress effectInProgress : effect.getFeatureBehaviorInProgress().getEffectInProgresses())
					{
						if (effectInProgress.getEffect().getTrigger().equals(FeatureEffectTrigger.OnTarget)
								&&
								effectInProgress.getEffect().getDelayType().equals(TriggerDelayType.ROUND_START))
						{
							FeatureBehaviorInProgress inProgress = effect.getFeatureBehaviorInProgress();
							inProgress.clearTriggeredTargets();
							inProgress.assignTriggeredTargets(new ArrayList<AbstractCreatureInPlay>()
							{
								{
									add(creatureInPlay);
								}
							}, FeatureEffectTrigger.OnTarget);
							runExecution(TriggerDelayType.ROUND_START, effect, FeatureEffectTrigger.OnTarget, false);
						}
					}
				}

				// Scans every applied behavior in the game, not only this creature's, and acts on
				// those whose caster UIN equals this creature's. Template targets are gathered for
				// each behavior before the caster check.
				for (AppliedFeatureBehavior effect : ((DM) abstractApp).accessGameNative().accessAppliedFeatureEffects())
				{

					FeatureBehaviorInProgress inProgress = effect.getFeatureBehaviorInProgress();

					// For template usages, the targets are the creatures under all of the
					// behavior's templates, and the HashSet removes duplicates where templates
					// overlap. For other usages the set stays empty and useInitialTargets is
					// passed as true.
					boolean useInitialTargets = !inProgress.getBehavior().getFeatureUsage().isTemplate();

					Set<AbstractCreatureInPlay> targets = new HashSet<>();
					if (!useInitialTargets)
					{
						for (MapTemplate template : inProgress.getTemplates())
						{
							targets.addAll(accessDM().accessMapView().accessMap().getCreaturesUnderTemplate(template.getId(), abstractApp));
						}
					}

					if (creatureInPlay.getUIN() == inProgress.getCasterUIN())
					{
						for (FeatureEffectInProgress effectInProgress : effect.getFeatureBehaviorInProgress().getEffectInProgresses())
						{
							if (effectInProgress.getEffect().getTrigger().equals(FeatureEffectTrigger.OnCaster)
									&&
									effectInProgress.getEffect().getDelayType().equals(TriggerDelayType.ROUND_START))
							{
								// Unlike the other round-start triggers, the earlier triggered
								// targets aren't cleared before this assignment.
								inProgress.assignTriggeredTargets(new ArrayList<>(targets), FeatureEffectTrigger.OnCaster);
								runExecution(TriggerDelayType.ROUND_START, effect, FeatureEffectTrigger.OnCaster, useInitialTargets);
							}
						}
					}
				}


				List<AppliedFeatureBehavior> effects = FeatureMapTemplateCalculator.findOnStayAppliedEffectsForCreature(creatureInPlay, accessDM());

				for (AppliedFeatureBehavior effect : effects)
				{
					for (FeatureEffectInProgress effectInProgress : effect.getFeatureBehaviorInProgress().getEffectInProgresses())
					{
						if (effectInProgress.getEffect().getTrigger().equals(FeatureEffectTrigger.OnStay) && effectInProgress.getEffect().getDelayType().equals
								(TriggerDelayType.ROUND_START))
						{
							FeatureBehaviorInProgress inProgress = effect.getFeatureBehaviorInProgress();
							inProgress.clearTriggeredTargets();
							inProgress.assignTriggeredTargets(new ArrayList<AbstractCreatureInPlay>()
							{
								{
									add(creatureInPlay);
								}
							}, FeatureEffectTrigger.OnStay);
							runExecution(TriggerDelayType.ROUND_START, effect, FeatureEffectTrigger.OnStay, false);
						}
					}
				}
			}
		}
	}

	private void findAndProcessOnTarget(CreatureInPlay mobUp)
	{
		// One single-creature list is shared by every behavior on mobUp, for both the immediate
		// run and the delayed queue.
		List<AbstractCreatureInPlay> tragets = new ArrayList<AbstractCreatureInPlay>()
		{
			{
				add(mobUp);
			}
		};

		for (AppliedFeatureBehavior effect : (mobUp.getAppliedFeatureBehaviorList()))
		{
			FeatureBehaviorInProgress inProgress = effect.getFeatureBehaviorInProgress();
			if (checkFeatureHasTrigger(inProgress, FeatureEffectTrigger.OnTarget))
			{
				inProgress.assignTriggeredTargets(tragets, FeatureEffectTrigger.OnTarget);
				runExecution(TriggerDelayType.NONE, effect, FeatureEffectTrigger.OnTarget, false);
			}

			if (checkFeatureHasDelayedTrigger(inProgress, FeatureEffectTrigger.OnTarget))
			{
				addCreatureToDelayed(tragets, effect, FeatureEffectTrigger.OnTarget);
			}
		}
	}

	/**
	 * Applies OnCaster effects for every applied behavior in the game whose caster UIN equals
	 * mobUp's. Template usages target the creatures currently under any of the behavior's
	 * templates, with duplicates removed by the set; non-template usages pass an empty list with
	 * initial set to true. The delayed entry gets its own copy of that target set.
	 */
	private void findAndProcessOnCaster(CreatureInPlay mobUp)
	{
		for (AppliedFeatureBehavior effect : ((DM) abstractApp).accessGameNative().accessAppliedFeatureEffects())
		{
			FeatureBehaviorInProgress inProgress = effect.getFeatureBehaviorInProgress();

			boolean useInitialTargets = !inProgress.getBehavior().getFeatureUsage().isTemplate();
			Set<AbstractCreatureInPlay> targets = new HashSet<>();

			if (!useInitialTargets)
			{
				for (MapTemplate template : inProgress.getTemplates())
				{
					targets.addAll(accessDM().accessMapView().accessMap().getCreaturesUnderTemplate(template.getId(), abstractApp));
				}
			}

			if (mobUp.getUIN() == inProgress.getCasterUIN())
			{
				if (checkFeatureHasTrigger(inProgress, FeatureEffectTrigger.OnCaster))
				{
					inProgress.assignTriggeredTargets(new ArrayList<>(targets), FeatureEffectTrigger.OnCaster);
					runExecution(TriggerDelayType.NONE, effect, FeatureEffectTrigger.OnCaster, useInitialTargets);
				}

				if (checkFeatureHasDelayedTrigger(inProgress, FeatureEffectTrigger.OnCaster))
				{
					addCreatureToDelayed(new ArrayList<>(targets), effect, FeatureEffectTrigger.OnCaster);
				}
			}
		}
	}

	/**
	 * Runs the child features listed on an OnCancel effect, each through the feature behavior
	 * manager with this behavior's in-progress. Any other trigger, or an effect without features
	 * to run, does nothing. The app used here comes from Rules.getInstance(), not abstractApp.
	 */
	@Override
	public void processOnCancel(AppliedFeatureBehavior behavior, FeatureEffect effect)
	{
		Set<AbstractCreatureInPlay> creatureSet = behavior.getTargets(Rules.getInstance().getAbstractApp());
		List<AbstractCreatureInPlay> creatureInPlayList = new ArrayList<>(creatureSet);
		if (effect.getFeaturesToRun() != null && effect.getTrigger().equals(FeatureEffectTrigger.OnCancel))
		{
			for (Map.Entry<Feature, FeatureToRunSettings> entry : effect.getFeaturesToRun().getFeaturesToRun().entrySet())
			{
				Rules.getInstance().getAbstractApp().accessFeatureBehaviorManager().runChildFeature(
						behavior.getFeatureBehaviorInProgress(),
						entry.getKey(),
						entry.getValue());
			}
		}
	}

	/**
	 * Points OnCancel at the given creatures and runs it with no delay; runExecution then also
	 * runs the OnCancel child features through runOnCancel.
	 */
	@Override
	protected void processOnCancel(AppliedFeatureBehavior effect, List<AbstractCreatureInPlay> creatureInPlayList)
	{
		effect.getFeatureBehaviorInProgress().assignTriggeredTargets(creatureInPlayList, FeatureEffectTrigger.OnCancel);

		runExecution(TriggerDelayType.NONE, effect, FeatureEffectTrigger.OnCancel, false);
	}

	@Override
	public void elapseAppliedFeatureEffect(AppliedFeatureBehavior effect)
	{
		// The elapsed entry is logged only when showRolls() is true; otherwise the method does
		// nothing.
		if (accessDM().showRolls())
		{
			accessDM().addToGameLog(GameLogTokenFactory.FeatureEffect.elapsed(effect));
		}
	}

	/**
	 * Gathers every equipped behavior from all creatures first and decays them afterwards, so no
	 * creature's behavior list is being iterated while decayAppliedFeatureEffect runs. Each one
	 * decays by the same rounds count.
	 */
	@Override
	public void decayOnEquipAppliedFeatures(int rounds)
	{
		List<AbstractCreatureInPlay> creatures = abstractApp.getAllCreaturesInPlay();
		List<AppliedFeatureBehavior> toDecay = new ArrayList<>();

		Iterator<AbstractCreatureInPlay> creatureIT = creatures.iterator();
		while (creatureIT.hasNext())
		{
			AbstractCreatureInPlay creatureInPlay = creatureIT.next();
			Iterator<AppliedFeatureBehavior> featureIT = creatureInPlay.getAppliedFeatureBehaviorList().iterator();
			while (featureIT.hasNext())
			{
				AppliedFeatureBehavior appliedFeatureBehavior = featureIT.next();
				if (appliedFeatureBehavior.getFeatureBehaviorInProgress().isEquipped())
				{
					toDecay.add(appliedFeatureBehavior);
				}
			}
		}

		for (AppliedFeatureBehavior behavior : toDecay)
		{
			decayAppliedFeatureEffect(behavior, rounds);
		}
	}

	private DM accessDM()
	{
		return ((DM) abstractApp);
	}

	/**
	 * Cancels an effect across the game. Every creature holding it is collected, and the OnCancel
	 * trigger runs for them when the effect's in-progress trigger is OnCancel; only then is the
	 * effect undone and the listeners notified. Every element of getAllCreatures is cast to
	 * CreatureInPlay.
	 */
	@Override
	public void cancelAppliedFeatureEffect(AppliedFeatureBehavior effect)
	{
		GameModel game = accessDM().accessGameNative();
		List<AbstractCreatureInPlay> targets = new ArrayList<>();
		Iterator i = game.getAllCreatures().iterator();

		while (i.hasNext())
		{
			CreatureInPlay mob = (CreatureInPlay) i.next();

			if (creatureContainsEffect(effect, mob))
			{
				targets.add(mob);
			}
		}
		if (effect.getFeatureBehaviorInProgress().getEffectInProgress().getTrigger().equals(FeatureEffectTrigger.OnCancel))
		{
			processOnCancel(effect, targets);
		}
		undoEffect(effect, targets);
		effect.notifyEffectChangeListeners();
	}

	@Override
	public void gameRoundAdvanced()
	{
	}

	@Override
	public void cancelAppliedFeatureEffect(AppliedFeatureBehavior effect, AbstractCreatureInPlay creatureInPlay)
	{
		// A creature that no longer holds the effect has nothing to undo.
		if (!creatureContainsEffect(effect, creatureInPlay))
			return;
		// OnCancel runs for every target the effect reports, without the trigger check the
		// one-argument overload makes, while undoEffect then acts on this creature only.
		List<AbstractCreatureInPlay> creatureSet = new ArrayList(effect.getTargets(abstractApp));

		processOnCancel(effect, creatureSet);
		undoEffect(effect, creatureInPlay);
		effect.notifyEffectChangeListeners();
	}

	/**
	 * Shared entry for every trigger run, which stores the trigger on both in-progress objects
	 * before dispatch. When a decision is required, the run is handed to demandTriggeredDecision;
	 * otherwise the effects are recalculated and then executed. OnCancel child features run
	 * afterwards on both branches.
	 */
	private void runExecution(TriggerDelayType delayType, AppliedFeatureBehavior behavior, FeatureEffectTrigger trigger, boolean initial)
	{
		behavior.getFeatureBehaviorInProgress().setTrigger(trigger);
		behavior.getInProgress().setTrigger(trigger);

		// When a decision is needed, the game is paused ("Pause on Triggered Event") and clients are
		// told before the decision is requested. Execution is then left to that decision.
		if (checkReapplyDecisionRequired(trigger))
		{
			if (accessDM().accessPreferences().accessBoolean(D20PreferencesModel_DM.KEY_PAUSE_ON_TRIGGER_EVENT))
			{
				accessDM().isPaused(true);
				accessDM().accessChannels().broadcastPauseChanged(true);
			}
			accessDM().accessFeatureBehaviorManager().demandTriggeredDecision(behavior, trigger, initial, delayType);
		} else
		{
			accessDM().accessFeatureBehaviorManager().recalculateTriggeredEffects(behavior.getFeatureBehaviorInProgress(),
					trigger,
					initial,
					delayType);

			accessDM().accessFeatureBehaviorManager().executeTriggeredFeature(
					behavior.getFeatureBehaviorInProgress(),
					trigger,
					initial,
					delayType);

		}

		if (trigger.equals(FeatureEffectTrigger.OnCancel))
		{
			runOnCancel(behavior.getFeatureBehaviorInProgress());
		}
	}


	/**
	 * Calls processOnCancel for each effect whose trigger equals the in-progress's current
	 * trigger, reading the effect list through its applied behavior. Any exception, including one
	 * thrown by processOnCancel partway through, switches to the in-progress's own effect list and
	 * restarts the loop from its beginning.
	 */
	public void runOnCancel(FeatureBehaviorInProgress inProgress)
	{
		try
		{
			for (FeatureEffectInProgress effect : inProgress.getAppliedFeatureBehavior().getFeatureBehaviorInProgress().getEffectInProgresses())
			{
				if (effect.getEffect().getTrigger().equals(inProgress.getTrigger()))
				{
					processOnCancel(inProgress.getAppliedFeatureBehavior(), effect.getEffect());
				}
			}
		} catch (Exception e)
		{
			for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses())
			{
				if (effect.getEffect().getTrigger().equals(inProgress.getTrigger()))
				{
					processOnCancel(inProgress.getAppliedFeatureBehavior(), effect.getEffect());
				}
			}
		}
	}

}
