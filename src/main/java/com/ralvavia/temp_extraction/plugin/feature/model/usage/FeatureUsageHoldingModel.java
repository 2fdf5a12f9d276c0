/*
 * Bundles a named list of effect score modifiers with the feature usage they belong to, as one
 * serializable value.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.calsatro.d20.common.game.effect.EffectScoreModifier;

import java.io.Serializable;
import java.util.List;

public class FeatureUsageHoldingModel implements Serializable {

	private static final long serialVersionUID = -8819919876525788198L;
	//region attributes
	private String name;
	private List<EffectScoreModifier> effects;
	private FeatureUsage usage;
	//endregion attributes

	//region constructors and init
	public FeatureUsageHoldingModel() {
	}
	/**
	 * Takes a raw List and stores it as is, so element types are not checked here and later
	 * changes to the caller's list show through getEffects.
	 */
	public FeatureUsageHoldingModel(String name, List effects, FeatureUsage usage) {
		this.name = name;
		this.effects = effects;
		this.usage = usage;
	}
	//endregion constructors and init
	//region getters and setters

	public FeatureUsage getUsage() {
		return usage;
	}

	public void setUsage(FeatureUsage usage) {
		this.usage = usage;
	}

	public List<EffectScoreModifier> getEffects() {
		return effects;
	}

	public void setEffects(List<EffectScoreModifier> effects) {
		this.effects = effects;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	//endregion getters and setters

}
