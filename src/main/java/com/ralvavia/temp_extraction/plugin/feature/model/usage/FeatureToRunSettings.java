/*
 * Holds flags telling a child feature which values to take from its parent: cost, level, class
 * level, pool settings, duration, saving throw and targets, plus whether the parent's pool is
 * debited. Each flag is read and written on its own, and none affects another.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import java.io.Serializable;

public class FeatureToRunSettings implements Serializable {
	private static final long serialVersionUID = 4239119515748171313L;
	/**
	 * Every flag defaults to false, so a new settings object inherits nothing and debits nothing
	 * until set.
	 */
	private boolean useParentCost;
	private boolean useParentLevel;
	private boolean useParentClassLevel;
	private boolean debitParentPool;
	private boolean useParentPoolSettings;
	private boolean useParentDuration;
	private boolean useParentSavingThrow;
	private boolean useParentTargets;
	public boolean isUseParentTargets() {
		return useParentTargets;
	}
	public void setUseParentTargets(boolean useParentTargets) {
		this.useParentTargets = useParentTargets;
	}
	public boolean isUseParentCost() {
		return useParentCost;
	}
	public void setUseParentCost(boolean useParentCost) {
		this.useParentCost = useParentCost;
	}
	public boolean isUseParentLevel() {
		return useParentLevel;
	}
	public void setUseParentLevel(boolean useParentLevel) {
		this.useParentLevel = useParentLevel;
	}
	public boolean isUseParentClassLevel() {
		return useParentClassLevel;
	}
	/**
	 * The argument is stored in useParentClassLevel; useParentLevel is left as it was.
	 */
	public void setUseParentClassLevel(boolean useParentLevel) {
		this.useParentClassLevel = useParentLevel;
	}

	public boolean isDebitParentPool() {
		return debitParentPool;
	}
	/**
	 * Independent of useParentPoolSettings; either can be set without the other.
	 */
	public void setDebitParentPool(boolean debitParentPool) {
		this.debitParentPool = debitParentPool;
	}
	public boolean isUseParentPoolSettings() {
		return useParentPoolSettings;
	}
	public void setUseParentPoolSettings(boolean useParentPoolSettings) {
		this.useParentPoolSettings = useParentPoolSettings;
	}
	public boolean isUseParentDuration() {
		return useParentDuration;
	}
	public void setUseParentDuration(boolean useParentDuration) {
		this.useParentDuration = useParentDuration;
	}
	public boolean isUseParentSavingThrow() {
		return useParentSavingThrow;
	}
	public void setUseParentSavingThrow(boolean useParentSavingThrow) {
		this.useParentSavingThrow = useParentSavingThrow;
	}
}
