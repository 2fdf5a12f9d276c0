/*
 * Holds the definition of one feature effect together with the values worked out when it is
 * applied. The definition fields (action type, statuses, value or expression, modify target and
 * type, trigger, save, delay and cancel settings) are what equals and hashCode use. Per-run state
 * such as processing id, calculated value, expressions, dice and roll results is filled by setters
 * and setDiceAndRolls, and is partly reset by clearCalculations. Log and description are kept both
 * as strings and as UTF-16 byte copies, and their getters rebuild the string from the bytes.
 * getFullDescription turns the settings into a one-line summary.
 */
package com.ralvavia.temp_extraction.plugin.feature.model;

import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerCancelCondition;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeaturesToRunData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SpecialAbilitiesData;
import com.calsatro.d20.common.dice.Dice;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class FeatureEffect implements Serializable {

    /**
     * Fixed serialization version id: Java serialization only reads a stream whose id matches this
     * value, so it must change when the serialized form stops being compatible.
     */
    private static final long serialVersionUID = 5787111240669662630L;

    /**
     * Per-run identifier, left out of equals and hashCode.
     */
    private int processingId;

    /**
     * Triggered effect definition
     */
    private String action;
    /**
     * Printed at the start of getFullDescription unless it equals "None". It is dereferenced there
     * without a null check, so it must be set whenever description is null and modifyGroup is not
     * "Inert".
     */
    private String actionType;

    private String log;
    /**
     * UTF-16 copy of log written by setLog. When it is non-empty, getLog rebuilds log from it, so
     * the byte array takes precedence over the string field.
     */
    private byte[] logByteArray;

    private String description;
    /**
     * UTF-16 copy of description, kept in step by setDescription. getDescription reads it, but
     * equals, hashCode and getFullDescription read the description field directly.
     */
    private byte[] descriptionByteArray;
    private Script script;

    /**
     * Run features with given names
     */
    private FeaturesToRunData featuresToRun;

    /**
     * Apply given status on target
     */
    private Set<String> statuses = new HashSet<String>();

    /**
     * Arbitrary expression (xd20/Expression) parsed at runtime
     */
    private boolean rollEachTime;
    private int rollEachTimeType;
    private ValueOrExpression actionValue;
    private String processedExpression; // Expression with calculated/sorted ValueHooks

    /**
     * Expression with ValueHooks replaced with current values
     */
    private String publicExpression;

    private boolean healing;

    private boolean applyOnSavePassed;
    private boolean applyImmediately;

    private SpecialAbilitiesData specialAbilities;

    /**
     * Target for changes
     */
    private boolean cancelForTargetIfSaved;
    private EffectMultiplyingSettings effectMultiplyingSettings;
    /**
     * Exposed as a Boolean through getIgnore and setIgnore, and not part of equality.
     */
    private boolean ignore = false;
    /**
     * With this default, getFullDescription returns only "Inert" whenever description is null.
     */
    private String modifyGroup = "Inert";
    /**
     * The "None" markers for target and type make getFullDescription leave that piece out of the
     * summary.
     */
    private String modifyTarget = "None";
    private String modifyType = "None";

    /**
     * Triggered changes
     */
    private FeatureEffectTrigger trigger = FeatureEffectTrigger.None;
    /**
     * Has no default, unlike the other trigger settings, so isEffectUseSave needs setUseSave to
     * have been called first.
     */
    private FeatureEffectUseSave useSave;
    private TriggerDelayType delayType = TriggerDelayType.NONE;
    private TriggerCancelCondition cancelCondition = TriggerCancelCondition.None;
    private boolean resolved = false;
    private boolean targetCaster = false;
    private boolean excludeCaster = false;

    /**
     * Calculation results
     */
    private Integer calculatedActionValue;
    private boolean isTotalRecalculationRequired;

    /**
     * Effect-value dice and their results; the attack pair below is stored separately, and
     * setDiceAndRolls chooses between the two pairs.
     */
    private Dice dice;
    private Dice.RollResult rollResults;

    private Dice attackDice;
    private Dice.RollResult attackRollResults;

    /**
     * Seeds statuses with the "None" marker. getFullDescription reads any set containing "None" as
     * having no statuses to show.
     */
    public FeatureEffect() {
        statuses.add("None");
    }

    public FeaturesToRunData getFeaturesToRun() {
        return featuresToRun;
    }

    public void setFeaturesToRun(FeaturesToRunData featuresToRun) {
        this.featuresToRun = featuresToRun;
    }

    public SpecialAbilitiesData getSpecialAbilities() {
        return specialAbilities;
    }

    public void setSpecialAbilities(SpecialAbilitiesData abilities) {
        this.specialAbilities = abilities;
    }

    public TriggerDelayType getDelayType() {
        return delayType;
    }

    public void setDelayType(TriggerDelayType delayType) {
        this.delayType = delayType;
    }

    public boolean hasDelay() {
        // delayType must not be null here, because equals is called on it.
        return !delayType.equals(TriggerDelayType.NONE);
    }

    public boolean isCancelForTargetIfSaved() {
        return cancelForTargetIfSaved;
    }

    public void setCancelForTargetIfSaved(boolean cancelForTargetIfSaved) {
        this.cancelForTargetIfSaved = cancelForTargetIfSaved;
    }

    public boolean isExcludeCaster() {
        return excludeCaster;
    }

    public void setExcludeCaster(boolean excludeCaster) {
        this.excludeCaster = excludeCaster;
    }

    public boolean isTargetCaster() {
        return targetCaster;
    }

    public void setTargetCaster(boolean targetCaster) {
        this.targetCaster = targetCaster;
    }

    public int getProcessingId() {
        return processingId;
    }

    public void setProcessingId(int processingId) {
        this.processingId = processingId;
    }

    public String getDescription() {
        // A non-empty byte copy overwrites the string field before it is returned. With a null or
        // empty array, the field is returned unchanged.
        if (descriptionByteArray != null && descriptionByteArray.length > 0) {
            description = new String(descriptionByteArray, StandardCharsets.UTF_16);
        }
        return description;
    }

    public void setDescription(String description) {
        // Keeps both copies in step. A null description also clears the byte copy, so later
        // getDescription calls return null.
        this.description = description;
        if (this.description != null) {
            this.descriptionByteArray = this.description.getBytes(StandardCharsets.UTF_16);
        } else {
            this.descriptionByteArray = null;
        }
    }

    public String getLog() {
        if (logByteArray != null && logByteArray.length > 0) {
            log = new String(logByteArray, StandardCharsets.UTF_16);
        }
        return log;
    }

    public void setLog(String log) {
        // Same scheme as setDescription: the string plus its UTF-16 bytes, with null clearing
        // both.
        this.log = log;
        if (this.log != null) {
            this.logByteArray = this.log.getBytes(StandardCharsets.UTF_16);
        } else {
            this.logByteArray = null;
        }
    }

    public Boolean getIgnore() {
        return ignore;
    }

    /**
     * The value is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public void setIgnore(Boolean ignore) {
        this.ignore = ignore;
    }

    /**
     * Expression with calculated/sorted ValueHooks
     */
    public String getProcessedExpression() {
        return processedExpression;
    }

    public void setProcessedExpression(String processedExpression) {
        this.processedExpression = processedExpression;
    }

    /**
     * Expression with ValueHooks replaced with current values
     */
    public String getPublicExpression() {
        return publicExpression;
    }

    public void setPublicExpression(String publicExpression) {
        this.publicExpression = publicExpression;
    }

    public boolean isTotalRecalculationRequired() {
        return isTotalRecalculationRequired;
    }

    public void setTotalRecalculationRequired(boolean isChangedOnDecision) {
        this.isTotalRecalculationRequired = isChangedOnDecision;
    }

    public String getModifyGroup() {
        return modifyGroup;
    }

    public void setModifyGroup(String modifyGroup) {
        this.modifyGroup = modifyGroup;
    }

    public TriggerCancelCondition getCancelCondition() {
        return cancelCondition;
    }

    public void setCancelCondition(TriggerCancelCondition cancelCondition) {
        this.cancelCondition = cancelCondition;
    }

    /**
     * Builds a one-line summary. A non-null description field is returned as is, and an "Inert"
     * modify group yields just "Inert". Otherwise the pieces are appended in this order: action
     * type, statuses, sign, value, target, [type], trigger and delay name, each skipped when it
     * holds its "None" marker. Example: actionType "Fire", statuses {"None"}, not healing, both
     * expressions "2d6+3", modifyTarget "HP" and the rest left at their defaults gives "Fire
     * -<2d6+3> HP".
     */
    public String getFullDescription(boolean showDelta) {
        if (description != null) {
            return description;
        }
        if (getModifyGroup().equals("Inert")) {
            return getModifyGroup();
        }
        StringBuilder builder = new StringBuilder();
        if (!actionType.equals("None"))
            builder.append(actionType + " ");
        if (!statuses.contains("None")) {
            // Set.toString gives the bracketed form, so {"Stun"} appends "[Stun]; ".
            builder.append(statuses.toString() + "; ");
        }
        // Healing effects show "+" and all others show "-".
        builder.append(isHealing() ? "+" : "-");
        String dmg = "";

        // The value part is added only when both the public and the processed expression are
        // non-empty. Otherwise the sign is followed directly by the target or the other pieces.
        if (publicExpression != null && !publicExpression.isEmpty() && processedExpression != null && !processedExpression.isEmpty()) {
            if (publicExpression != null && !publicExpression.isEmpty()) {
                // A compound expression is wrapped in angle brackets so it reads as one value:
                // "2d6+3" becomes "<2d6+3>", while "7" stays "7".
                if (publicExpression.contains("+")) {
                    dmg += "<" + publicExpression + ">";
                } else {
                    dmg += publicExpression;
                }
            } else if (processedExpression != null && !processedExpression.isEmpty()) {
                dmg = processedExpression;
            } else {
                if (showDelta) {
                    if (calculatedActionValue == null) {
                        dmg += actionValue.toString();
                    } else if (isRollEachTime() && processedExpression != null) {
                        dmg = processedExpression;
                    } else {
                        dmg = calculatedActionValue.toString();
                    }
                } else {
                    dmg = actionValue.toString();
                }
            }
        }

        builder.append(dmg);

        if (!modifyTarget.equals("None")) {
            builder.append(" " + modifyTarget + "");
        }
        if (!modifyType.equals("None")) {
            builder.append(" [" + modifyType + "]");
        }
        if (!trigger.equals(FeatureEffectTrigger.None)) {
            builder.append(" " + trigger.toString() + "");
        }
        if (!delayType.equals(TriggerDelayType.NONE)) {
            // Uses the delay type's getName, not its toString.
            builder.append(" " + delayType.getName() + "");
        }
        return builder.toString();
    }

    public Script getScript() {
        return script;
    }

    public void setScript(Script script) {
        this.script = script;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Drops the calculated value and the processed expression so the next run computes them again.
     * publicExpression, dice and roll results are kept.
     */
    public void clearCalculations() {
        setCalculatedActionValue(null);
        setProcessedExpression(null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeatureEffect)) return false;

        FeatureEffect that = (FeatureEffect) o;

        if (healing != that.healing) return false;
        if (applyImmediately != that.applyImmediately) return false;
        if (applyOnSavePassed != that.applyOnSavePassed) return false;
        if (effectMultiplyingSettings != null ? !effectMultiplyingSettings.equals(that.effectMultiplyingSettings) : that.effectMultiplyingSettings != null)
            return false;
        if (action != null ? !action.equals(that.action) : that.action != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (actionType != null ? !actionType.equals(that.actionType) : that.actionType != null) return false;
        if (statuses != null ? !statuses.equals(that.statuses) : that.statuses != null) return false;
        if (featuresToRun != null ? !featuresToRun.equals(that.featuresToRun) : that.featuresToRun != null)
            return false;
        if (specialAbilities != null ? !specialAbilities.equals(that.specialAbilities) : that.specialAbilities != null)
            return false;
        if (actionValue != null ? !actionValue.equals(that.actionValue) : that.actionValue != null) return false;
        if (modifyTarget != null ? !modifyTarget.equals(that.modifyTarget) : that.modifyTarget != null) return false;
        if (modifyType != null ? !modifyType.equals(that.modifyType) : that.modifyType != null) return false;
        if (trigger != that.trigger) return false;
        if (delayType != that.delayType) return false;
        if (cancelCondition != that.cancelCondition) return false;
        if (rollEachTime != that.rollEachTime) return false;
        if (rollEachTimeType != that.rollEachTimeType) return false;
        return (useSave == that.useSave);
    }

    @Override
    public int hashCode() {
        int result = action != null ? action.hashCode() : 0;
        result = 31 * result + (actionType != null ? actionType.hashCode() : 0);
        result = 31 * result + (featuresToRun != null ? featuresToRun.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (statuses != null ? statuses.hashCode() : 0);
        result = 31 * result + (healing ? 1 : 0);
        result = 31 * result + (applyOnSavePassed ? 1 : 0);
        result = 31 * result + (applyImmediately ? 1 : 0);
        result = 31 * result + (rollEachTime ? 1 : 0);
        result = 31 * result + (modifyTarget != null ? modifyTarget.hashCode() : 0);
        result = 31 * result + (modifyType != null ? modifyType.hashCode() : 0);
        result = 31 * result + (trigger != null ? trigger.hashCode() : 0);
        result = 31 * result + (delayType != null ? delayType.hashCode() : 0);
        result = 31 * result + (cancelCondition != null ? cancelCondition.hashCode() : 0);
        result = 31 * result + (effectMultiplyingSettings != null ? effectMultiplyingSettings.hashCode() : 0);
        result = 31 * result + (specialAbilities != null ? specialAbilities.hashCode() : 0);
        return result;
    }

    public boolean isHealing() {
        return healing;
    }

    public void setHealing(boolean healing) {
        this.healing = healing;
    }

    public Integer getCalculatedActionValue() {
        return calculatedActionValue;
    }

    public void setCalculatedActionValue(Integer calculatedDamage) {
        this.calculatedActionValue = calculatedDamage;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getModifyTarget() {
        return modifyTarget;
    }

    public void setModifyTarget(String modifyTarget) {
        this.modifyTarget = modifyTarget;
    }

    public String getModifyType() {
        return modifyType;
    }

    public void setModifyType(String modifyType) {
        this.modifyType = modifyType;
    }

    public boolean isReapply() {
        // True for every trigger other than None. trigger must not be null.
        return !trigger.equals(FeatureEffectTrigger.None);
    }

    public FeatureEffectTrigger getTrigger() {
        return trigger;
    }

    public void setTrigger(FeatureEffectTrigger trigger) {
        this.trigger = trigger;
    }

    public FeatureEffectUseSave getUseSave() {
        return useSave;
    }

    public void setUseSave(FeatureEffectUseSave useSave) {
        this.useSave = useSave;
    }

    public boolean isEffectUseSave() {
        // Dereferences useSave, which has no default, so calling this before setUseSave throws
        // NullPointerException.
        return !useSave.equals(FeatureEffectUseSave.None);
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    /**
     * @param dice
     * @param rolls
     * @param isAttack - results of attack roll
     */
    public void setDiceAndRolls(Dice dice, Dice.RollResult rolls, boolean isAttack) {
        if (isAttack) {
            this.attackDice = dice;
            this.attackRollResults = rolls;
        } else {
            this.dice = dice;
            this.rollResults = rolls;
        }
    }


    public Dice getAttackDice() {
        return attackDice;
    }

    public Dice.RollResult getAttackRollResults() {
        return attackRollResults;
    }

    public Dice getDice() {
        return dice;
    }

    public Dice.RollResult getRolls() {
        return rollResults;
    }


    public ValueOrExpression getActionValue() {
        return actionValue;
    }

    public void setActionValue(ValueOrExpression actionValue) {
        this.actionValue = actionValue;
    }

    public boolean isRollEachTime() {
        return rollEachTime;
    }

    public void setRollEachTime(boolean rollEachTime) {
        this.rollEachTime = rollEachTime;
    }

    public int getRollEachTimeType() {
        return rollEachTimeType;
    }

    public void setRollEachTimeType(int rollEachTimeType) {
        this.rollEachTimeType = rollEachTimeType;
    }

    public EffectMultiplyingSettings getEffectMultiplyingSettings() {
        return effectMultiplyingSettings;
    }

    public void setEffectMultiplyingSettings(EffectMultiplyingSettings effectMultiplyingSettings) {
        this.effectMultiplyingSettings = effectMultiplyingSettings;
    }

    public void addEmptyEffectMultiplySettings() {
        // Installs a fresh settings object, so isMultipleEffect becomes true even though no
        // settings are filled in yet.
        setEffectMultiplyingSettings(new EffectMultiplyingSettings());
    }

    public boolean isMultipleEffect() {
        // Depends only on whether the settings object is present, not on its contents.
        return effectMultiplyingSettings != null;

    }

    public Set<String> getStatuses() {
        // Returns the stored set itself, so changes made through it affect equals, hashCode and
        // getFullDescription.
        return statuses;
    }

    public void setStatuses(Set<String> statuses) {
        // Replaces the set, including the "None" seed. A set without "None" makes its contents
        // appear in getFullDescription.
        this.statuses = statuses;
    }

    public boolean isApplyImmediately() {
        return applyImmediately;
    }

    public void setApplyImmediately(boolean applyImmediately) {
        this.applyImmediately = applyImmediately;
    }

    public boolean isApplyOnSavePassed() {
        return applyOnSavePassed;
    }

    public void setApplyOnSavePassed(boolean applyOnSavePassed) {
        this.applyOnSavePassed = applyOnSavePassed;
    }
}
