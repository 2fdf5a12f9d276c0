/*
 * Keeps the spell side of a feature usage: casting class name, spell level and flags for
 * multiplier use, casting as, skipping cost debits and overcasting. Only the class name and level
 * take part in equality and hashing.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import java.io.Serializable;

public class FeatureUsageSpellDataHolder implements Serializable {
	private static final long serialVersionUID = 5593023876344877714L;
	/**
	 * Public, static and non-final, so it is shared by all instances and any code can reassign it.
	 */
	public static String All_CLASSES_KEY = "All";
	private String spellcastingClassName;
	private int spellLevel;
	private boolean useMult;
	private boolean castAs;
	private boolean skipCostDebiting;
	private boolean overcasting;

	public boolean isSkipCostDebiting() {
		return skipCostDebiting;
	}

	public void setSkipCostDebiting(boolean skipCostDebiting) {
		this.skipCostDebiting = skipCostDebiting;
	}

	public boolean isOvercasting() {
		return overcasting;
	}

	public void setOvercasting(boolean overcasting) {
		this.overcasting = overcasting;
	}

	public boolean isCastAs() {
		return castAs;
	}

	public void setCastAs(boolean castAs) {
		this.castAs = castAs;
	}

	/**
	 * The four boolean flags are ignored, so holders that differ only in flags are equal, and
	 * FeatureUsage equality follows the same rule through its spell data.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FeatureUsageSpellDataHolder))
			return false;

		FeatureUsageSpellDataHolder that = (FeatureUsageSpellDataHolder) o;

		if (spellLevel != that.spellLevel)
			return false;
		return spellcastingClassName != null ? spellcastingClassName.equals(that.spellcastingClassName)
				: that.spellcastingClassName == null;

	}

	@Override
	public int hashCode() {
		int result = spellcastingClassName != null ? spellcastingClassName.hashCode() : 0;
		result = 31 * result + spellLevel;
		return result;
	}

	public boolean isUseMult() {
		return useMult;
	}

	public void setUseMult(boolean useMult) {
		this.useMult = useMult;
	}

	public String getSpellcastingClassName() {
		return spellcastingClassName;
	}

	public void setSpellcastingClassName(String spellcastingClassName) {
		this.spellcastingClassName = spellcastingClassName;
	}

	public int getSpellLevel() {
		return spellLevel;
	}

	public void setSpellLevel(int spellLevel) {
		this.spellLevel = spellLevel;
	}

}
