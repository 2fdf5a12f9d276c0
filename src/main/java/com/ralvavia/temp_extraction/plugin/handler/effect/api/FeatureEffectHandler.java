package com.ralvavia.temp_extraction.plugin.handler.effect.api;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.List;

/**
 * This handler does calculations and modifications on feature objects.
 * One handler can be used for all (or few similar) types of effects.
 * */
public interface FeatureEffectHandler
{

	/**
	 * USAGE handlers run once per feature usage and EFFECT handlers run once per effect of each
	 * target. getType tells the caller which of the two loops to put the handler in.
	 */
	enum HandlerType
	{
		/** Handler works on a feature usage */
		USAGE,

		/**
		 * Handler works on each effect of each target.
		 */
		EFFECT
	}

	/**
	 * This is the wildcard entry for the compatible modify target and group lists.
	 * BasicFeatureEffectHandler accepts any group or target when the list holds it. The match uses
	 * List.contains, so it is exact and case-sensitive.
	 */
	static final String ALL = "ALL";
	/**
	 * Interface fields are implicitly public, static and final, so both constants are compile-time
	 * constants shared by every implementation.
	 */
	static final String NONE = "NONE";

	/**
	 * BasicFeatureEffectHandler returns its key field here. That field stays null until a subclass
	 * assigns it.
	 */
	String getKey();
	/**
	 * BasicFeatureEffectHandler returns handlerType here, which is null until a subclass sets it.
	 * A caller that switches on the result needs a value in place before the handler is
	 * registered.
	 */
	HandlerType getType();
	/**
	 * Called on creation of the handler.
	 * Default implementation sets the logger.
	 * @param app link to the app
	 */
	void init(AbstractApp app);
	/**
	 * @return keys of the game systems compatible with this handler
	 */
	List<String> getCompatibleGameSystems();
	/**
	 * @return feature type keys compatible with this handler
	 */
	List<String> getCompatibleFeatureTypes();

	/**
	 * @return acceptable modify targets of the effect, ALL to accept any
	 */
	List<String> getCompatibleModifyTargets();
	/**
	 * @return acceptable modify groups of the effect, ALL to accept any
	 */
	List<String> getCompatibleModifyGroups();

	/**
	 * Check whether this handler can process this effect.
	 * @param effect feature effect to be checked against handler
	 * @return true if effect is compatible false otherwise
	 */
	boolean isEffectsCompatibleWithHandler(FeatureEffect effect);

	/**
	 * Clears stale data after round completed
	 * @param feature feature in progress
	 */
	void clearCalculations(FeatureBehaviorInProgress feature);
	/**
	 * Called before the feature is calculated.
	 * @param featureEffectFlow feature in progress
	 */
	void beforeFeatureCalculation(FeatureBehaviorInProgress featureEffectFlow);
	/**
	 * Called before an effect is calculated.
	 * @param featureEffectInProgress effect in progress
	 */
	void beforeEffectCalculation(FeatureEffectInProgress featureEffectInProgress);

	/**
	 * Calculates the round effect for the target and stores the results in the impact data.
	 * Don't keep the target or its data as an attribute of the handler.
	 *
	 * @param featureImpactData impact data of the target
	 * @param target target creature
	 * @param feature feature in progress
	 * @param currentEffectToHandle effect being handled
	 * @param currentTrigger current trigger
	 * */
	void calculate(CreaturesFeatureImpactData featureImpactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress feature, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger);

	/** Called after apply action occurred for one of the targets; happens once per target.
	 * @param feature current feature being processed
	 * @param creatureInPlay target
	 * @param featureEffectFlow impact data of the target*/
	void afterApplyTarget(FeatureBehaviorInProgress feature, AbstractCreatureInPlay creatureInPlay, CreaturesFeatureImpactData featureEffectFlow);

	/**
	 * Called after the feature is executed for the first time.
	 * @param feature the feature with the flow in progress
	 */
	void afterFirstExecution(FeatureBehaviorInProgress feature);
	/**
	 * Applies the feature to the creature.
	 *
	 * @param featureImpactData impact data of the creature
	 * @param creatureInPlay target creature
	 * @param feature feature in progress
	 */
	void apply(CreaturesFeatureImpactData featureImpactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress feature);
	/**
	 * Calculation performed when the feature is reapplied.
	 * @param featureImpactData impact data of the creature
	 * @param creatureInPlay target creature
	 * @param feature feature in progress
	 * @param currentEffectToHandle effect being handled
	 * @param currentTrigger current trigger
	 */
	void calculateReapply(CreaturesFeatureImpactData featureImpactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress feature, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger);
	/**
	 * Cancels feature effects that the handler dealt with.
	 *
	 * @param featureImpactData impact data of the creature
	 * @param creatureInPlay target creature
	 * @param feature feature in progress
	 * @param currentEffectToHandle effect being handled
	 * @param currentTrigger current trigger
	 */
	void cancel(CreaturesFeatureImpactData featureImpactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress feature, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger);

	/** Called after the feature has been applied.
	 * @param feature feature, which is being applied
	 */
	void afterApplyFeature(FeatureBehaviorInProgress feature);

	/**
	 * Called after apply action occurred for the specific effect.
	 * @param effectInProgress effect in progress
	 */
	void afterApplyEffect(FeatureEffectInProgress effectInProgress);
}
