/*
 * Describes how a feature is used: its duration and duration mode, saving throws, attack, spell
 * data, template, special abilities, child features to run, action word, description and notes.
 * Duration handling defers to the shared Rules instance, reached by name through getFieldValue and
 * invokeMethod, to read markers, convert durations to rounds and format them. Description and
 * notes are kept both as strings and as UTF-16 byte arrays, and reads prefer the arrays. Failures
 * in Rules calls are printed and not rethrown.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;
import com.calsatro.d20.common.Rules;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class FeatureUsage implements Serializable {
	/**
	 * Sentinel for no duration; the constructor's default duration holds it and
	 * accessDurationInRounds returns it unchanged.
	 */
	public static final int NO_DURATION = -1;
	public static final String INSTANT = "instant";
	/**
	 * Reads the infinite marker from Rules on every call and compares it with mode; a failed
	 * lookup is printed, not rethrown.
	 */
	public static boolean isInfinite(String mode) {
		String duration = "";
		try {
			duration = (String) Rules.getInstance().getFieldValue("Rules.Duration.INFINITE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration.equals(mode);
	}

	/**
	 * The NO_DURATION check comes first, so -1 is returned even for an infinite mode; an infinite
	 * mode then maps to Integer.MAX_VALUE, and any other pair goes to Rules for conversion. For
	 * example, (-1, any mode) gives -1 and (5, infinite) gives Integer.MAX_VALUE.
	 */
	public static int accessDurationInRounds(int duration, String mode) {
		if (duration == NO_DURATION) {
			return NO_DURATION;
		} else if (isInfinite(mode)) {
			return Integer.MAX_VALUE;
		} else {
			int rounds = 0;
			try {
				// A failed call, or a null result that fails unboxing inside the try, leaves
				// rounds at 0.
				rounds = (Integer) Rules.getInstance().invokeMethod("Rules.Duration.convertToRounds", duration, mode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rounds;
		}
	}
	private static final long serialVersionUID = -8232511489605022485L;
	private String durationMode;
	/**
	 * Holds either a fixed number of units in durationMode or an expression text; formatDuration
	 * handles both forms.
	 */
	private ValueOrExpression duration;
	@Deprecated
	private boolean autoapply;
	private FeatureUsageSpellDataHolder spellDataHolder;
	private SavingThrowDataHolder primarySave;
	private SavingThrowDataHolder secondarySave;
	private AttackDataHolder attackDataHolder;
	private String type;
	private MapTemplateDataHolder templateDataHolder;
	private boolean useActionWord = true;
	private String actionWord = "uses";
	private SpecialAbilitiesData specialAbilities;
	private FeaturesToRunData featuresToRun;
	private String description = "";
	/**
	 * UTF-16 copy written by setDescription; getDescription reads this when it is non-empty.
	 */
	private byte descriptionByteArray[];
	private String notes = "";
	private byte notesByteArray[];
	/**
	 * Spell data, both saves and the duration start filled, so hasSavingThrow and the duration
	 * setters can use them at once; the attack, template, special abilities and features to run
	 * start null.
	 */
	public FeatureUsage() {
		spellDataHolder = new FeatureUsageSpellDataHolder();
		primarySave = new SavingThrowDataHolder();
		secondarySave = new SavingThrowDataHolder();
		duration = new ValueOrExpression(Integer.valueOf(NO_DURATION));
	}
	public boolean getUseActionWord() {
		return useActionWord;
	}

	public void setUseActionWord(boolean useActionWord) {
		this.useActionWord = useActionWord;
	}

	public String getActionWord() {
		return actionWord;
	}

	public void setActionWord(String actionWord) {
		this.actionWord = actionWord;
	}

	public SpecialAbilitiesData getSpecialAbilities() {
		return specialAbilities;
	}

	public void setSpecialAbilities(SpecialAbilitiesData specialAbilities) {
		this.specialAbilities = specialAbilities;
	}

	public FeaturesToRunData getFeaturesToRun() {
		return featuresToRun;
	}

	public void setFeaturesToRun(FeaturesToRunData featuresToRun) {
		this.featuresToRun = featuresToRun;
	}

	public boolean isInfinite() {
		return isInfinite(getDurationMode());
	}

	public boolean hasSavingThrow() {
		return primarySave.hasSavingThrow() || secondarySave.hasSavingThrow();
	}

	public FeatureUsageSpellDataHolder getSpellDataHolder() {
		return spellDataHolder;
	}
	public void setSpellDataHolder(FeatureUsageSpellDataHolder spellDataHolder) {
		this.spellDataHolder = spellDataHolder;
	}
	
	public SavingThrowDataHolder getSecondarySave() {
		return secondarySave;
	}
	public void setSecondarySave(SavingThrowDataHolder secondarySave) {
		this.secondarySave = secondarySave;
	}
	public SavingThrowDataHolder getPrimarySave() {
		return primarySave;
	}
	public void setPrimarySave(SavingThrowDataHolder primarySave) {
		this.primarySave = primarySave;
	}
	/**
	 * A usage counts as a template only while a template holder is set.
	 */
	public boolean isTemplate(){
		return templateDataHolder != null;
	}
	public String getDurationMode() {
		return durationMode;
	}
	public void setDurationMode(String durationMode) {
		this.durationMode = durationMode;
	}
	public ValueOrExpression getDuration() {
		return duration;
	}

	/**
	 * This and the String overload change the current duration object in place, so a
	 * ValueOrExpression passed earlier to setDuration is altered for everything holding it.
	 */
	public void setDuration(Integer duration) {
		this.duration.setValueOrExpression(duration);
	}

	public void setDuration(String duration) {
		this.duration.setExpression(duration);
	}

	public void setDuration(ValueOrExpression duration) {
		this.duration = duration;
	}

	/**
	 * Prefers decoding the byte array; when it is null or empty the plain field is returned.
	 */
	public String getDescription() {
		if (descriptionByteArray != null && descriptionByteArray.length > 0) {
			return new String(descriptionByteArray, StandardCharsets.UTF_16);
		} else {
			return description;
		}
	}

	/**
	 * The argument must be non-null, since getBytes is called on it right away.
	 */
	public void setDescription(String description) {
		this.description = description;
		descriptionByteArray = this.description.getBytes(StandardCharsets.UTF_16);
	}

	public String getNotes() {
		if (notesByteArray != null && notesByteArray.length > 0) {
			return new String(notesByteArray, StandardCharsets.UTF_16);
		} else {
			return notes;
		}
	}

	public void setNotes(String notes) {
		this.notes = notes;
		notesByteArray = this.notes.getBytes(StandardCharsets.UTF_16);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public AttackDataHolder getAttackDataHolder() {
		return attackDataHolder;
	}

	public void setAttackDataHolder(AttackDataHolder attackDataHolder) {
		this.attackDataHolder = attackDataHolder;
	}
	@Deprecated
	public boolean isAutoapply() {
		return autoapply;
	}
	@Deprecated
	public void setAutoapply(boolean autoapply) {
		this.autoapply = autoapply;
	}

	public MapTemplateDataHolder getTemplateDataHolder() {
		return templateDataHolder;
	}

	public void setTemplateDataHolder(MapTemplateDataHolder templateDataHolder) {
		this.templateDataHolder = templateDataHolder;
	}

	/**
	 * Compares the string fields of description and notes rather than the byte arrays, and leaves
	 * out useActionWord and autoapply.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FeatureUsage))
			return false;

		FeatureUsage that = (FeatureUsage) o;

		if (duration != null ? !duration.equals(that.duration) : that.duration != null)
			return false;
		if (actionWord != null ? !actionWord.equals(that.actionWord) : that.actionWord != null)
			return false;
		if (durationMode != null ? !durationMode.equals(that.durationMode) : that.durationMode != null)
			return false;
		if (spellDataHolder != null ? !spellDataHolder.equals(that.spellDataHolder) : that.spellDataHolder != null)
			return false;
		if (featuresToRun != null ? !featuresToRun.equals(that.featuresToRun) : that.featuresToRun != null)
			return false;
		if (specialAbilities != null ? !specialAbilities.equals(that.specialAbilities) : that.specialAbilities != null)
			return false;
		if (attackDataHolder != null ? !attackDataHolder.equals(that.attackDataHolder)
				: that.attackDataHolder != null)
			return false;
		if (primarySave != null ? !primarySave.equals(that.primarySave) : that.primarySave != null)
			return false;
		if (secondarySave != null ? !secondarySave.equals(that.secondarySave) : that.secondarySave != null)
			return false;
		if (type != null ? !type.equals(that.type) : that.type != null)
			return false;
		if (templateDataHolder != null ? !templateDataHolder.equals(that.templateDataHolder)
				: that.templateDataHolder != null)
			return false;
		if (description != null ? !description.equals(that.description) : that.description != null)
			return false;
		return notes != null ? notes.equals(that.notes) : that.notes == null;

	}

	@Override
	public int hashCode() {
		int result = (durationMode != null ? durationMode.hashCode() : 0);
		result = 31 * result + (spellDataHolder != null ? spellDataHolder.hashCode() : 0);
		result = 31 * result + (actionWord != null ? actionWord.hashCode() : 0);
		result = 31 * result + (featuresToRun != null ? featuresToRun.hashCode() : 0);
		result = 31 * result + (primarySave != null ? primarySave.hashCode() : 0);
		result = 31 * result + (secondarySave != null ? secondarySave.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + (templateDataHolder != null ? templateDataHolder.hashCode() : 0);
		result = 31 * result + (duration != null ? duration.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (notes != null ? notes.hashCode() : 0);
		result = 31 * result + (specialAbilities != null ? specialAbilities.hashCode() : 0);
		return result;
	}


	/**
	 * An expression is returned as its raw text; a value is first turned into rounds by
	 * accessDurationInRounds and then formatted by Rules, so -1 is passed for NO_DURATION and
	 * Integer.MAX_VALUE for an infinite mode. A null value or a Rules failure is printed and the
	 * initial result is returned.
	 */
	public String formatDuration() {
		String retv = "";
		try {
			if (!duration.isExpression()) {
				retv = (String) Rules.getInstance().invokeMethod("Rules.Duration.formatRounds", accessDurationInRounds(duration.getValue(), durationMode));
			} else {
				return duration.getExpression();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retv;
	}
	/**
	 * Compares durationMode with the marker read from Rules, not with the INSTANT constant; the
	 * local variable hides the duration field here.
	 */
	public boolean isInstant() {
		String duration = "";
		try {
			duration = (String) Rules.getInstance().getFieldValue("Rules.Duration.INSTANT");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration.equals(durationMode);
	}



}
