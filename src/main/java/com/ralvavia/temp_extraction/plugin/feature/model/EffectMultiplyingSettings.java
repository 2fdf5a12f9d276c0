/*
 * Holds the settings that scale a feature effect by class level: which classes trigger it, at
 * which class levels it applies, how much it is worth per level and how it is applied. Most
 * members are plain accessors, and the scratch values calculatedMultipler and calculatedClassLevel
 * are stored for other code to fill. getApplyAtLevelInt turns the string level list into sorted
 * integers and expands the "All" marker using the rules' maximum class level. Equality ignores the
 * calculated values and useFeaturelevel, while the hash uses only cloneId.
 */
package com.ralvavia.temp_extraction.plugin.feature.model;

import com.ralvavia.temp_extraction.plugin.feature.model.enums.MultApplyType;
import com.calsatro.d20.common.Rules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class EffectMultiplyingSettings implements Serializable {

    private static final long serialVersionUID = -7664079280060182987L;

    /**
     * Defaults to Repeat, so a settings object built with either constructor always has an apply
     * type.
     */
    private MultApplyType multApplyType = MultApplyType.Repeat;

    private List<String> multiplierClassName = new ArrayList<>();

    // Determines at which classLevel this Effect will be applied, when selecting class to trigger multiplier

    private List<String> applyAtLevel = new ArrayList<>();

    private Double valuePerLevel = 1D;

    private Integer cloneId = 0;

    /**
     * Starts null and only setCalculatedMultipler assigns it, so callers must handle a null value.
     */
    private Integer calculatedMultipler = null;

    private boolean stackClassLevels;

    private boolean useFeaturelevel;

    private Integer calculatedClassLevel = 0;

    public EffectMultiplyingSettings(final Integer cloneId){
        this.cloneId = cloneId;
    }

    public EffectMultiplyingSettings() {

    }

    public boolean isUseFeaturelevel() {
        return this.useFeaturelevel;
    }

    public void setUseFeaturelevel(final boolean useFeaturelevel) {
        this.useFeaturelevel = useFeaturelevel;
    }

    public boolean isStackClassLevels() {
        return stackClassLevels;
    }

    public void setStackClassLevels(boolean stackClassLevels) {
        this.stackClassLevels = stackClassLevels;
    }

    public Integer getCloneId() {
        return cloneId;
    }

    public void setCloneId(Integer cloneId) {
        this.cloneId = cloneId;
    }

    public Double getValuePerLevel() {
        return valuePerLevel;
    }

    public void setValuePerLevel(Double valuePerLevel) {
        this.valuePerLevel = valuePerLevel;
    }

    public List<String> getApplyAtLevel() {
        return applyAtLevel;
    }

    /**
     * Stores the caller's list itself, not a copy, and getApplyAtLevelInt later reads it assuming
     * it is non-null.
     */
    public void setApplyAtLevel(List<String> applyAtLevel) {
        this.applyAtLevel = applyAtLevel;
    }

    public List<String> getMultiplierClassName() {
        return multiplierClassName;
    }

    public void setMultiplierClassName(List<String> multiplierClassName) {
        this.multiplierClassName = multiplierClassName;
    }

    public MultApplyType getMultApplyType() {
        return multApplyType;
    }

    public void setMultApplyType(MultApplyType multApplyType) {
        this.multApplyType = multApplyType;
    }

    /**
     * Checks each case against whole list elements, not substrings: any "All" entry yields 1..max
     * class level, otherwise any "-" entry yields [0], otherwise every entry is parsed and sorted,
     * e.g. ["5", "2"] gives [2, 5]; an empty list gives an empty result.
     */
    public List<Integer> getApplyAtLevelInt() {
        List<Integer> integerList = new ArrayList<>();
        if (this.applyAtLevel.contains("All")) {
            try {
                // The rules value must be a Byte; any other type or a lookup failure throws, and
                // the catch below turns that into the single level 0.
                byte maxClassLevel = (Byte) Rules.getInstance().getFieldValue("Rules.CreatureClass.MAX_CLASS_LEVEL");
                for (int i = 1; i <= maxClassLevel; i++) {
                    integerList.add(i);
                }
            } catch (Exception e) {
                // The rules constant could not be read; fall back to level 0
                integerList.add(0);
            }
        } else {
            // "-" takes precedence over any numeric entries also in the list.
            if (applyAtLevel.contains("-")) {
                integerList.add(0);
            } else {
                // Integer.valueOf throws NumberFormatException for a non-numeric entry, and
                // nothing here catches it.
                applyAtLevel.forEach(val -> {
                    integerList.add(Integer.valueOf(val));
                });
                Collections.sort(integerList);
            }
        }
        return integerList;
    }

    /**
     * Applies func to each element in list order and collects the results into a new list.
     */
    public <T, U> List<U> convertList(List<T> from, Function<T, U> func) {
        return from.stream()
                .map(func)
                .collect(Collectors.toList());
    }


    /**
     * Compares stackClassLevels, the level and class lists, cloneId, apply type and valuePerLevel;
     * useFeaturelevel and both calculated fields do not affect equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EffectMultiplyingSettings)) return false;

        EffectMultiplyingSettings that = (EffectMultiplyingSettings) o;

        if (stackClassLevels != that.stackClassLevels) return false;
        if (!applyAtLevel.equals(that.applyAtLevel)) return false;
        if (!cloneId.equals(that.cloneId)) return false;
        if (multApplyType != that.multApplyType) return false;
        if (!multiplierClassName.equals(that.multiplierClassName)) return false;
        if (!valuePerLevel.equals(that.valuePerLevel)) return false;
        return true;
    }

    /**
     * Equal objects always share cloneId, so hashing only it keeps hashCode consistent with
     * equals; cloneId must be non-null for both methods.
     */
    @Override
    public int hashCode() {
        return cloneId.hashCode();
    }

    public Integer getCalculatedMultipler() {
        return calculatedMultipler;
    }

    public void setCalculatedMultipler(Integer calculatedMultipler) {
        this.calculatedMultipler = calculatedMultipler;
    }

    public Integer getCalculatedClassLevel() {
        return calculatedClassLevel;
    }

    public void setCalculatedClassLevel(Integer calculatedClassLevel) {
        this.calculatedClassLevel = calculatedClassLevel;
    }

}
