/*
 * Drives each feature use through target choice, calculation, review and application, and keeps
 * lasting uses on their targets. buildInProgress deep-copies a library behavior for one use.
 * calculate fills per-target impact data by passing each selected effect and target through the
 * compatible handlers. apply merges that data into the creatures and calls the handlers' apply
 * hooks, and executeFeature wraps apply, turning a lasting use into an AppliedFeatureBehavior
 * stored on the targets and in the game. Triggered runs reuse the same in-progress object with
 * reapply calculation, while cancellation calls each handler's cancel with the stored impact data.
 * The handler list is built once, and its order is the order in which every hook runs.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.effect.manager;

import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_ParentApplyFeature;
import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_UseFeature;
import com.ralvavia.temp_extraction.plugin.FeatureCalculationUtils;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerCancelCondition;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.ChildFeatureData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SpecialAbilitiesSettings;
import com.ralvavia.temp_extraction.plugin.handler.EffectMultiplicationManager;
import com.ralvavia.temp_extraction.plugin.handler.effect.AbilityScoreEffectsHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.ArmorClassBonusHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.AttackBonusHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.AttackSaveHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.CasterLevelHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.CommonEnergyResistanceHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.CommonTotalDamageHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.CreatureStatusHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.DRBonusHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.ERBonusHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.HpBonusHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.RunFeatureHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.RunSpecialAbilityHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.SavingThrowBonusHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.SavingThrowHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.ScriptHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.SkillsBonusHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.SpeedBonusHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.SpellTotalDamageHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreatureImpactedEffect;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.ralvavia.temp_extraction.plugin.handler.usage.AddAttackOnEquipHandler;
import com.ralvavia.temp_extraction.plugin.handler.usage.CommonCreatureStateResolver;
import com.ralvavia.temp_extraction.plugin.handler.usage.LogEntryHandler;
import com.ralvavia.temp_extraction.plugin.handler.usage.PoolHandler;
import com.ralvavia.temp_extraction.plugin.handler.usage.SpecialAbilityUsageCountHandler;
import com.ralvavia.temp_extraction.plugin.handler.usage.SpellUsageCountHandler;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.console.creature.DecisionVC_UseSpecialAbility;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogColors;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.pc.PC;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.Logger;

/**
 * Runs the features used in play. A use starts from a behavior of the library, copied for that
 * use; the user picks its targets (DecisionVC_UseFeature), the effect handlers calculate what it
 * does to each target, the game master reviews it (DecisionVC_ParentApplyFeature), and the
 * handlers apply it. A use that lasts is then kept on its targets as an AppliedFeatureBehavior,
 * and the applied-behavior manager runs its triggered effects until it ends or is cancelled.
 * <p>
 * Usage handlers run once per use; effect handlers run for each effect of each target they are
 * compatible with.
 */
public class FeatureBehaviorManager {

	private static final Logger lg = LoggingManager.getLogger(FeatureBehaviorManager.class);

	/**
	 * The app's class decides the path: a PC forwards uses to the game master, and only a DM
	 * broadcasts games and sends creatures.
	 */
	private final AbstractApp app;

	/**
	 * Usage handlers first: saves and attack rolls are settled before the effects that depend on
	 * them.
	 */
	private List<FeatureEffectHandler> handlers;

	public FeatureBehaviorManager(AbstractApp app) {
		this.app = app;
	}

	/**
	 * The handlers, created and initialised on first use.
	 */
	public synchronized List<FeatureEffectHandler> accessHandlers() {
		// Built and initialised in full before being stored, and the method is synchronized, so
		// every caller gets the same single set of handlers, each initialised once with app.
		if (handlers == null) {
			FeatureEffectHandler[] all = {
					new SavingThrowHandler(), new AttackSaveHandler(), new CommonEnergyResistanceHandler(),
					new CommonCreatureStateResolver(), new PoolHandler(), new LogEntryHandler(),
					new SpellUsageCountHandler(), new SpecialAbilityUsageCountHandler(), new AddAttackOnEquipHandler(),
					new AbilityScoreEffectsHandler(), new ArmorClassBonusHandler(), new AttackBonusHandler(),
					new CasterLevelHandler(), new CommonTotalDamageHandler(), new SpellTotalDamageHandler(),
					new CreatureStatusHandler(), new DRBonusHandler(), new ERBonusHandler(), new HpBonusHandler(),
					new SavingThrowBonusHandler(), new SkillsBonusHandler(), new SpeedBonusHandler(),
					new RunFeatureHandler(), new RunSpecialAbilityHandler(), new ScriptHandler()};
			List<FeatureEffectHandler> list = new ArrayList<>();
			for (FeatureEffectHandler handler : all) {
				handler.init(app);
				list.add(handler);
			}
			handlers = list;
		}
		return handlers;
	}

	/**
	 * The handlers that serve the feature type of the use, or every type.
	 */
	private List<FeatureEffectHandler> accessHandlers(FeatureBehaviorInProgress inProgress) {
		// Filters the shared list anew on each call and keeps its order, so saves and attack rolls
		// still come before the effects. A handler serves the use when it lists ALL or the use
		// feature's type.
		List<FeatureEffectHandler> list = new ArrayList<>();
		for (FeatureEffectHandler handler : accessHandlers()) {
			if (handler.getCompatibleFeatureTypes().contains(FeatureEffectHandler.ALL)
					|| handler.getCompatibleFeatureTypes().contains(inProgress.getBehavior().getFeature().getFeatureType())) {
				list.add(handler);
			}
		}
		return list;
	}

	// ------------------------------------------------------------------ starting a use

	/**
	 * A copy of the behavior for one use by the caster, paid by the pool of 'source' (an item or
	 * trait, or none). Every effect gets its own processing id.
	 */
	public FeatureBehaviorInProgress buildInProgress(AbstractCreatureInPlay caster, FeatureBehavior behavior, Pool pool, FeatureTrigger source) {
		// The copy is what later steps change (child cost, level, duration, multiplied effects),
		// so the library's behavior stays as it was.
		FeatureBehavior copy = ObjectLibrary.deepCloneUsingSerialization(behavior);
		FeatureBehaviorInProgress inProgress = new FeatureBehaviorInProgress(copy, caster.getUIN(), pool,
				source == null ? null : source.getId());
		for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses()) {
			// Each effect gets a fresh processing id, which calculateTarget uses as the key of
			// that effect's entry in a target's impact data.
			effect.getEffect().setProcessingId(inProgress.generatrProcessingid());
		}
		// A new use starts with no trigger, which makes selectEffects pick the untriggered and
		// apply-immediately effects.
		inProgress.setTrigger(FeatureEffectTrigger.None);
		return inProgress;
	}

	/**
	 * Opens the decision in which the caster's targets for the feature are chosen.
	 */
	public void demandUseFeatureDecision(AbstractCreatureInPlay caster, FeatureBehavior behavior, Pool pool, FeatureTrigger source) {
		app.demandDecision(new DecisionVC_UseFeature(app, buildInProgress(caster, behavior, pool, source)));
	}

	/**
	 * A feature carried by an item and paid from one of its pools, e.g. the ammunition of an
	 * attack.
	 */
	public void demandApplyFeatureDecision(AbstractCreatureInPlay caster, Feature feature, ItemTemplate item, Pool pool) {
		// The item is passed on as the use's source, so the item's id becomes the use's source id.
		FeatureBehavior behavior = app.accessFeatureBehaviorLibrary().findBehaviorForFeature(feature);
		if (behavior == null) {
			lg.warn("No behavior in the library for " + feature);
			return;
		}
		demandUseFeatureDecision(caster, behavior, pool, item);
	}

	/**
	 * The targets are chosen: the game master's app reviews the use, a player's app hands it to
	 * the game master.
	 */
	public void useFeature(FeatureBehaviorInProgress inProgress) {
		if (app instanceof PC) {
			// A failed send is only logged; the use is dropped and nothing is retried.
			try {
				((PC) app).accessStub().useFeatureBehavior(inProgress);
			} catch (Exception e) {
				lg.error("Failed to send the feature to the game master", e);
			}
		} else {
			demandApplyFeatureDecision(inProgress);
		}
	}

	/**
	 * Calculates the use and has it reviewed before it is applied; an auto-applied feature is
	 * applied at once.
	 */
	public void demandApplyFeatureDecision(FeatureBehaviorInProgress inProgress) {
		// Resets the trigger in case the object comes back from the target decision or over the
		// network with another value.
		inProgress.setTrigger(FeatureEffectTrigger.None);
		// initial is true and reapply false, so on the use's first calculation the effects are
		// multiplied and repeated.
		calculate(inProgress, FeatureEffectTrigger.None, true, false);
		if (inProgress.getBehavior().getFeatureUsage().isAutoapply()) {
			executeFeature(inProgress, FeatureEffectTrigger.None, true, TriggerDelayType.NONE);
		} else {
			app.demandDecision(new DecisionVC_ParentApplyFeature(app, inProgress, FeatureEffectTrigger.None, true, TriggerDelayType.NONE));
		}
	}

	/**
	 * Runs a feature named by an effect ("run feature"), as a child of the effect's use.
	 */
	public void runChildFeature(FeatureEffectInProgress parent, Feature feature, FeatureToRunSettings settings) {
		runChildFeature(parent.getFeatureBehaviorInProgress(), feature, settings);
	}

	/**
	 * The child is cast by the parent's caster and, as the settings say, takes the parent's
	 * targets, cost, level, duration and pool; the pool handler debits the parent's pool.
	 */
	public void runChildFeature(FeatureBehaviorInProgress parent, Feature feature, FeatureToRunSettings settings) {
		FeatureBehavior behavior = app.accessFeatureBehaviorLibrary().findBehaviorForFeature(feature);
		AbstractCreatureInPlay caster = app.accessCreature(parent.getCasterUIN());
		if (behavior == null || caster == null) {
			lg.warn("Cannot run child feature " + feature + " of " + parent.getName());
			return;
		}
		// The child pays from the parent's pool and has no source trigger of its own, so its
		// source id is null.
		FeatureBehaviorInProgress child = buildInProgress(caster, behavior, parent.getSourcePool(), null);
		// Copies the parent's own parent trigger id, not the parent's id, so a chain of children
		// all carry the same value.
		child.setParentTriggerId(parent.getParentTriggerId());
		child.setChildFeatureData(new ChildFeatureData(parent, settings));
		if (settings.isUseParentCost()) {
			child.getBehavior().getFeature().setCost(parent.getBehavior().getFeature().getCost());
		}
		if (settings.isUseParentLevel()) {
			child.getBehavior().getFeature().setLevel(parent.getBehavior().getFeature().getLevel());
		}
		if (settings.isUseParentDuration()) {
			child.setCalculatedDuration(parent.getCalculatedDuration());
			// Both the calculated duration and the duration expression with its mode are copied,
			// so a later recalculation of the child gives the parent's duration too.
			child.getBehavior().getFeatureUsage().setDuration(parent.getBehavior().getFeatureUsage().getDuration().getValueOrExpressionAsString());
			child.getBehavior().getFeatureUsage().setDurationMode(parent.getBehavior().getFeatureUsage().getDurationMode());
		}
		if (settings.isUseParentTargets()) {
			// With known targets the child skips target choice and goes straight to calculation
			// and review (or auto-apply).
			child.assignTargets(parent.accessTargets(app));
			demandApplyFeatureDecision(child);
		} else {
			app.demandDecision(new DecisionVC_UseFeature(app, child));
		}
	}

	/**
	 * Runs a special ability named by an effect, used by the effect's caster; with the parent's
	 * targets it goes to the targets of the effect.
	 */
	public void runSpecialAbility(FeatureEffectInProgress parent, SpecialAbility ability, SpecialAbilitiesSettings settings) {
		if (ability == null) {
			return;
		}
		DecisionVC_UseSpecialAbility decision = DecisionVC_UseSpecialAbility.buildSpecialAbility(app, parent.getFeatureBehaviorInProgress().getCasterUIN(), ability);
		// Null settings are treated as not using the parent's targets, so the special ability
		// decision picks its own.
		if (settings != null && settings.isUseParentTargets()) {
			decision.assignTargets(parent.accessTargets(app));
		}
		app.demandDecision(decision);
	}

	// ------------------------------------------------------------------ equipping items

	/**
	 * Equipping an item applies the features of its "On Equip" pools to the creature without
	 * asking; they stay with the creature's template while the item is equipped.
	 */
	public void runApplySilentProcedure(AbstractCreatureInPlay creature, ItemTemplate item) {
		runSilently(creature, item, PoolUsageTypes.ON_EQUIP);
	}

	/**
	 * Unequipping cancels what the item's equip features applied to the creature and runs the
	 * features of its "On Unequip" pools.
	 */
	public void runSilentCancelProcedure(AbstractCreatureInPlay creature, ItemTemplate item) {
		List<AppliedFeatureBehavior> doomed = new ArrayList<>();
		// Only lasting uses of this item marked as equipped are taken from the creature's list;
		// the template's stash adds any kept there but missing from the list.
		for (AppliedFeatureBehavior applied : creature.getAppliedFeatureBehaviorList()) {
			if (item.getId() != null && item.getId().equals(applied.getFeatureTriggerId())
					&& applied.getFeatureBehaviorInProgress().isEquipped()) {
				doomed.add(applied);
			}
		}
		for (AppliedFeatureBehavior applied : creature.getTemplate().getStashForEquippedEffects()) {
			// The doomed.contains check stops a behavior held in both places from being cancelled
			// twice.
			if (item.getId() != null && item.getId().equals(applied.getFeatureTriggerId()) && !doomed.contains(applied)) {
				doomed.add(applied);
			}
		}
		for (AppliedFeatureBehavior applied : doomed) {
			// Each is cancelled first and then removed from both places. Removal happens here,
			// after the loops, so neither list changes while it is walked.
			app.accessAppliedFeatureBehaviorManager().cancelAppliedFeatureEffect(applied, creature);
			creature.getAppliedFeatureBehaviorList().remove(applied);
			creature.getTemplate().getStashForEquippedEffects().remove(applied);
		}
		// The unequip features run only after the equip effects are gone, so they are calculated
		// against the creature without them. With a null item id nothing was matched above, and
		// runSilently then gives the item an id.
		runSilently(creature, item, PoolUsageTypes.ON_UNEQUIP);
		publish(creature);
	}

	private void runSilently(AbstractCreatureInPlay creature, ItemTemplate item, PoolUsageTypes usage) {
		if (item.getId() == null) {
			// A random id lets the equip uses, whose source id is this item id, be found again on
			// unequip.
			item.setId(UUID.randomUUID().toString());
		}
		// Relinks every pool to the item before its features run from them.
		item.syncPools();
		for (Pool pool : item.getPools()) {
			if (!usage.equals(pool.getUsageType())) {
				continue;
			}
			for (Feature feature : pool.getFeatures()) {
				FeatureBehavior behavior = app.accessFeatureBehaviorLibrary().findBehaviorForFeature(feature);
				if (behavior == null) {
					lg.warn("No behavior in the library for " + feature + " of " + item.getName());
					continue;
				}
				FeatureBehaviorInProgress inProgress = buildInProgress(creature, behavior, pool, item);
				// Only equip runs are marked, which is what the cancel procedure later filters on.
				inProgress.setEquipped(PoolUsageTypes.ON_EQUIP.equals(usage));
				List<AbstractCreatureInPlay> self = new ArrayList<>();
				self.add(creature);
				// Silent runs always target the equipping creature alone, with no decision.
				inProgress.assignTargets(self);
				calculate(inProgress, FeatureEffectTrigger.None, true, false);
				AppliedFeatureBehavior applied = executeFeature(inProgress, FeatureEffectTrigger.None, true, TriggerDelayType.NONE);
				// executeFeature returns null for instant uses and uses with no effects, so only
				// lasting equip uses are stashed.
				if (applied != null && inProgress.isEquipped()) {
					creature.getTemplate().getStashForEquippedEffects().add(applied);
				}
			}
		}
	}

	// ------------------------------------------------------------------ triggered effects

	public void demandTriggeredDecision(AppliedFeatureBehavior behavior, FeatureEffectTrigger trigger, TriggerDelayType delayType) {
		// Defaults initial to false, so effects use their triggered targets where they have them.
		demandTriggeredDecision(behavior, trigger, false, delayType);
	}

	/**
	 * An effect of an applied behavior was triggered; its impact is calculated and reviewed before
	 * it is executed.
	 */
	public void demandTriggeredDecision(AppliedFeatureBehavior behavior, FeatureEffectTrigger trigger, boolean initial, TriggerDelayType delayType) {
		FeatureBehaviorInProgress inProgress = behavior.getFeatureBehaviorInProgress();
		recalculateTriggeredEffects(inProgress, trigger, initial, delayType);
		app.demandDecision(new DecisionVC_ParentApplyFeature(app, inProgress, trigger, initial, delayType));
	}

	public void recalculateTriggeredEffects(FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger, boolean initial, TriggerDelayType delayType) {
		inProgress.setTrigger(trigger);
		// reapply is true, so no multiplication runs again and the handlers use calculateReapply.
		calculate(inProgress, trigger, initial, true);
	}

	public void executeTriggeredFeature(FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger, boolean initial, TriggerDelayType delayType) {
		inProgress.setTrigger(trigger);
		// Unlike executeFeature, this only applies: no log entry, no afterFirstExecution, and no
		// new AppliedFeatureBehavior is stored.
		apply(inProgress, trigger, initial);
	}

	/**
	 * A creature crossed a template edge that cancels the behavior's effects for it.
	 */
	public void runCancelByCondition(TriggerCancelCondition cancelCondition, FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay creatureInPlay) {
		// Walks a copy, so the loop holds even if a cancellation changes the creature's list. It
		// matches every applied behavior whose behavior id equals this use's id.
		for (AppliedFeatureBehavior applied : new ArrayList<>(creatureInPlay.getAppliedFeatureBehaviorList())) {
			if (applied.getFeatureBehaviorId().equals(inProgress.getId())) {
				app.accessAppliedFeatureBehaviorManager().cancelAppliedFeatureEffect(applied, creatureInPlay);
			}
		}
		lg.debug(creatureInPlay.getName() + " leaves " + inProgress.getName() + " (" + cancelCondition.getName() + ")");
	}

	/**
	 * The behavior was taken off the creature: the handlers undo what they did to it, the creature
	 * leaves the use's targets, and the behavior leaves the game once no creature holds it. Its
	 * impact data stays for an On Cancel run still waiting for its decision.
	 */
	public void runAfterCancel(AbstractCreatureInPlay creatureInPlay, AppliedFeatureBehavior effect) {
		FeatureBehaviorInProgress inProgress = effect.getFeatureBehaviorInProgress();
		// Read before removeTarget, so the creature's impact data is still at hand for the
		// handlers' cancel calls.
		CreaturesFeatureImpactData impact = inProgress.getImpactDataMap().get(creatureInPlay.getUIN());
		inProgress.removeTarget(creatureInPlay);
		if (impact != null) {
			List<FeatureEffectHandler> serving = accessHandlers(inProgress);
			for (FeatureEffectInProgress effectInProgress : inProgress.getEffectInProgresses()) {
				FeatureEffect featureEffect = effectInProgress.getEffect();
				for (FeatureEffectHandler handler : serving) {
					if (handler.isEffectsCompatibleWithHandler(featureEffect)) {
						try {
							// Each compatible handler undoes its part for every effect of the use,
							// with the use's current trigger. A failure is logged and the other
							// handlers still run.
							handler.cancel(impact, creatureInPlay, inProgress, featureEffect, inProgress.getTrigger());
						} catch (RuntimeException e) {
							lg.error(handler.getKey() + " failed to cancel " + inProgress.getName(), e);
						}
					}
				}
			}
		}

		boolean held = false;
		// The behavior is dropped from the game's active list only when no creature in play still
		// has it. Without a game the list is left alone.
		for (Object other : app.getAllCreaturesInPlay()) {
			if (((AbstractCreatureInPlay) other).getAppliedFeatureBehaviorList().contains(effect)) {
				held = true;
				break;
			}
		}
		if (!held && app.accessGame() != null) {
			app.accessGame().accessAppliedFeatureEffects().remove(effect);
		}
		publish(creatureInPlay);
	}

	// ------------------------------------------------------------------ calculation

	/**
	 * The effects that run now: on no trigger those without one and those applied at once,
	 * otherwise those of the trigger.
	 */
	private List<FeatureEffectInProgress> selectEffects(FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger) {
		List<FeatureEffectInProgress> selected = new ArrayList<>();
		for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses()) {
			FeatureEffect featureEffect = effect.getEffect();
			// Example: with trigger None, an effect whose trigger is None runs, and so does one
			// with another trigger marked apply-immediately; with any other trigger, only effects
			// of exactly that trigger run.
			boolean runs = FeatureEffectTrigger.None.equals(trigger)
					? FeatureEffectTrigger.None.equals(featureEffect.getTrigger()) || featureEffect.isApplyImmediately()
					: trigger.equals(featureEffect.getTrigger());
			// Effects flagged to be ignored this round are left out whatever their trigger.
			if (runs && !effect.isIgnoreOnCurrentRound()) {
				selected.add(effect);
			}
		}
		return selected;
	}

	/**
	 * The creatures an effect acts on: the caster alone for caster effects, else its initial or
	 * triggered targets.
	 */
	public List<AbstractCreatureInPlay> resolveTargets(FeatureBehaviorInProgress inProgress, FeatureEffectInProgress effect, boolean initial) {
		AbstractCreatureInPlay caster = app.accessCreature(inProgress.getCasterUIN());
		List<AbstractCreatureInPlay> targets = new ArrayList<>();
		// A caster effect returns the caster even when it also excludes the caster, and it returns
		// an empty list when the caster is not in play.
		if (effect.getEffect().isTargetCaster()) {
			if (caster != null) {
				targets.add(caster);
			}
			return targets;
		}
		// A triggered run falls back to the initial targets when the effect has no triggered
		// targets of its own.
		boolean useInitial = initial || !effect.hasTriggeredTargets();
		for (AbstractCreatureInPlay target : effect.accessTargets(useInitial, app)) {
			// Null entries are skipped, and the caster is dropped by UIN when the effect excludes
			// the caster.
			if (target == null || (effect.getEffect().isExcludeCaster() && caster != null && target.getUIN() == caster.getUIN())) {
				continue;
			}
			targets.add(target);
		}
		return targets;
	}

	private CreaturesFeatureImpactData ensureImpactData(FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay target) {
		// One impact entry per target UIN, created on first need and then reused by every later
		// calculation, apply and cancel.
		CreaturesFeatureImpactData impact = inProgress.getImpactDataMap().get(target.getUIN());
		if (impact == null) {
			impact = new CreaturesFeatureImpactData(inProgress);
			impact.setUIN(target.getUIN());
			inProgress.getImpactDataMap().put(target.getUIN(), impact);
		}
		return impact;
	}

	/**
	 * Works out what the effects that run now do to each of their targets; nothing is applied
	 * yet. 'reapply' marks a later run of a lasting behavior.
	 */
	public void calculate(FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger, boolean initial, boolean reapply) {
		// a use with no effects has nothing to calculate, and no effect in progress for the handlers
		if (inProgress.getEffectInProgresses().isEmpty()) {
			return;
		}
		// effects are multiplied once, on the first calculation of the use
		boolean first = inProgress.getImpactDataMap().isEmpty();
		List<FeatureEffectInProgress> effects = selectEffects(inProgress, trigger);
		for (FeatureEffectInProgress effect : effects) {
			for (AbstractCreatureInPlay target : resolveTargets(inProgress, effect, initial)) {
				ensureImpactData(inProgress, target);
			}
		}
		if (!reapply && first) {
			EffectMultiplicationManager.performEffectMultiplicationAndRepeating(app, inProgress);
			// Selection runs again after multiplication, so the loop below uses the use's effects
			// as they stand after it.
			effects = selectEffects(inProgress, trigger);
		}

		List<FeatureEffectHandler> serving = accessHandlers(inProgress);
		for (FeatureEffectHandler handler : serving) {
			try {
				// Every serving handler drops its earlier results before the pass, so a repeated
				// calculation starts fresh. A failing handler is logged and the pass goes on.
				handler.clearCalculations(inProgress);
				handler.beforeFeatureCalculation(inProgress);
			} catch (RuntimeException e) {
				lg.error(handler.getKey() + " failed before " + inProgress.getName(), e);
			}
		}
		for (FeatureEffectInProgress effect : effects) {
			// Marks the effect being worked on in the use, for the handlers to read while this
			// effect's targets are calculated.
			inProgress.setEffectInProgress(effect.getEffect());
			for (FeatureEffectHandler handler : serving) {
				try {
					handler.beforeEffectCalculation(effect);
				} catch (RuntimeException e) {
					lg.error(handler.getKey() + " failed before " + effect.getEffect().getFullDescription(false), e);
				}
			}
			for (AbstractCreatureInPlay target : resolveTargets(inProgress, effect, initial)) {
				calculateTarget(inProgress, effect, target, trigger, reapply);
			}
			// Flags are set after all targets are done, even when a handler failed on one of them.
			effect.getEffect().setResolved(true);
			effect.getEffect().setTotalRecalculationRequired(false);
		}
	}

	/**
	 * Recalculates one creature, e.g. after its save was overridden in the review.
	 */
	public void recalculateCreature(FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger, boolean initial, AbstractCreatureInPlay target) {
		// A null trigger counts as None, so an initial use is recalculated with plain calculate
		// and a triggered one with calculateReapply.
		FeatureEffectTrigger current = trigger == null ? FeatureEffectTrigger.None : trigger;
		CreaturesFeatureImpactData impact = ensureImpactData(inProgress, target);
		// Clears only this creature's round deltas before recalculating it; the other targets keep
		// their results.
		impact.clearRoundDeltas();
		for (FeatureEffectInProgress effect : selectEffects(inProgress, current)) {
			// Effects that do not reach this creature are skipped.
			if (resolveTargets(inProgress, effect, initial).contains(target)) {
				inProgress.setEffectInProgress(effect.getEffect());
				calculateTarget(inProgress, effect, target, current, !FeatureEffectTrigger.None.equals(current));
			}
		}
	}

	private void calculateTarget(FeatureBehaviorInProgress inProgress, FeatureEffectInProgress effect, AbstractCreatureInPlay target, FeatureEffectTrigger trigger, boolean reapply) {
		CreaturesFeatureImpactData impact = ensureImpactData(inProgress, target);
		// Adds the effect's entry under its processing id only once, so reapplied runs add to the
		// same entry.
		if (!impact.getEffectsImpacted().containsKey(effect.getEffect().getProcessingId())) {
			impact.getEffectsImpacted().put(effect.getEffect().getProcessingId(),
					new CreatureImpactedEffect(effect.getEffect()));
		}
		for (FeatureEffectHandler handler : accessHandlers(inProgress)) {
			// Handlers are filtered by feature type and then by this effect, so only matching
			// handlers see it.
			if (!handler.isEffectsCompatibleWithHandler(effect.getEffect())) {
				continue;
			}
			try {
				if (reapply) {
					handler.calculateReapply(impact, target, inProgress, effect.getEffect(), trigger);
				} else {
					handler.calculate(impact, target, inProgress, effect.getEffect(), trigger);
				}
			} catch (RuntimeException e) {
				lg.error(handler.getKey() + " failed on " + target.getName(), e);
			}
		}
	}

	// ------------------------------------------------------------------ applying

	/**
	 * Applies a calculated use; the first execution of a lasting behavior is kept on its targets
	 * and in the game.
	 *
	 * @return the applied behavior kept in play, or null for an instant one or one with no effects
	 */
	public AppliedFeatureBehavior executeFeature(FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger, boolean initial, TriggerDelayType delayType) {
		// Targets are applied and published before the use is logged and before any
		// AppliedFeatureBehavior exists.
		Set<AbstractCreatureInPlay> targets = apply(inProgress, trigger, initial);
		logUse(inProgress);
		// afterFirstExecution goes to every handler, not only those serving the feature type.
		for (FeatureEffectHandler handler : accessHandlers()) {
			try {
				handler.afterFirstExecution(inProgress);
			} catch (RuntimeException e) {
				lg.error(handler.getKey() + " failed after " + inProgress.getName(), e);
			}
		}

		AppliedFeatureBehavior applied = null;
		// Only a non-instant use with effects is kept. The same object is linked both ways,
		// through the in-progress and through the applied behavior.
		if (!inProgress.getBehavior().getFeatureUsage().isInstant() && !inProgress.getEffectInProgresses().isEmpty()) {
			applied = new AppliedFeatureBehavior(inProgress);
			applied.getFeatureBehaviorInProgress().setAppliedFeatureBehavior(applied);
			inProgress.setAppliedFeatureBehavior(applied);
			for (AbstractCreatureInPlay target : targets) {
				// The contains check keeps a target from holding the same applied behavior twice.
				if (!target.getAppliedFeatureBehaviorList().contains(applied)) {
					target.getAppliedFeatureBehaviorList().add(applied);
				}
			}
			if (app.accessGame() != null) {
				app.accessGame().accessAppliedFeatureEffects().add(applied);
				app.accessGame().notifyActivesChanged();
				// Only the game master's app broadcasts the updated game.
				if (app instanceof DM)
					((DM) app).broadcastGame();
			}
		} else {
			// a use that is not kept ends here, and its templates leave the map with it
			deleteTemplates(inProgress);
		}
		AbstractCreatureInPlay caster = app.accessCreature(inProgress.getCasterUIN());
		// apply has already published the targets, so the caster is sent here only when it was not
		// one of them.
		if (caster != null && !targets.contains(caster)) {
			publish(caster);
		}
		return applied;
	}

	/**
	 * A use that ends, applied and not kept or turned down, takes the templates placed for it off the map.
	 */
	public void deleteTemplates(FeatureBehaviorInProgress inProgress) {
		// Only uses marked as template uses remove their map templates.
		if (inProgress.getBehavior().getFeatureUsage().isTemplate())
			for (MapTemplate template : inProgress.getTemplates())
				app.getTemplateCommands().deleteTemplate(template.getId(), true);
	}

	/**
	 * Applies the calculated impact to the targets of the effects that run now and tells the
	 * handlers.
	 *
	 * @return the creatures touched
	 */
	private Set<AbstractCreatureInPlay> apply(FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger, boolean initial) {
		List<FeatureEffectInProgress> effects = selectEffects(inProgress, trigger);
		Set<AbstractCreatureInPlay> targets = new LinkedHashSet<>();
		// a use with no effects touches no one, and has no effect in progress for the handlers
		if (inProgress.getEffectInProgresses().isEmpty()) {
			return targets;
		}
		List<FeatureEffectHandler> serving = accessHandlers(inProgress);
		for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses()) {
			// Every effect is flagged, true when it runs now and false otherwise, so flags from an
			// earlier round do not linger.
			effect.setExecutedOnThisRound(effects.contains(effect));
		}
		for (FeatureEffectInProgress effect : effects) {
			// A LinkedHashSet merges targets shared by several effects, so each creature is
			// applied once, in order of first appearance.
			targets.addAll(resolveTargets(inProgress, effect, initial));
		}

		for (AbstractCreatureInPlay target : targets) {
			CreaturesFeatureImpactData impact = ensureImpactData(inProgress, target);
			// The round's deltas are merged into the creature before any handler applies.
			FeatureCalculationUtils.runMergeDeltasInApply(impact, target);
			for (FeatureEffectHandler handler : serving) {
				try {
					// Both hooks share one try block, so when apply throws for a handler, that
					// handler's afterApplyTarget is skipped for this target.
					handler.apply(impact, target, inProgress);
					handler.afterApplyTarget(inProgress, target, impact);
				} catch (RuntimeException e) {
					lg.error(handler.getKey() + " failed to apply " + inProgress.getName() + " to " + target.getName(), e);
				}
			}
		}
		for (FeatureEffectInProgress effect : effects) {
			for (FeatureEffectHandler handler : serving) {
				try {
					handler.afterApplyEffect(effect);
				} catch (RuntimeException e) {
					lg.error(handler.getKey() + " failed after " + effect.getEffect().getFullDescription(false), e);
				}
			}
		}
		for (FeatureEffectHandler handler : serving) {
			try {
				handler.afterApplyFeature(inProgress);
			} catch (RuntimeException e) {
				lg.error(handler.getKey() + " failed after " + inProgress.getName(), e);
			}
		}
		for (AbstractCreatureInPlay target : targets) {
			publish(target);
		}
		return targets;
	}

	private void logUse(FeatureBehaviorInProgress inProgress) {
		AbstractCreatureInPlay caster = app.accessCreature(inProgress.getCasterUIN());
		String actor = caster == null ? "" : caster.getName() + " ";
		// Example: a caster named Goblin with the action word "casts" enabled logs "Goblin casts
		// Bless". With no action word it logs "Goblin uses Bless", and with the caster gone, "uses
		// Bless".
		String word = inProgress.getBehavior().getFeatureUsage().getUseActionWord()
				&& inProgress.getBehavior().getFeatureUsage().getActionWord() != null
				? inProgress.getBehavior().getFeatureUsage().getActionWord() : "uses";
		app.addToGameLog(new GameLogEntry(GameLogTokenFactory.buildText(actor + word + " " + inProgress.getName(), GameLogColors.INFO), "Attacks"));
	}

	/**
	 * Sends the changed creature to the players; only the game master's app does.
	 */
	private void publish(AbstractCreatureInPlay creature) {
		// Creatures that are not CreatureInPlay are never sent, and a player's app sends nothing.
		if (app instanceof DM && creature instanceof CreatureInPlay) {
			((DM) app).accessChannels().sendCreature((CreatureInPlay) creature);
		}
	}
}
