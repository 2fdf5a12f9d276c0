/*
 * Serializable pairing of one SpecialAbility with its SpecialAbilitiesSettings and a
 * repeated-effects flag. equals and hashCode take all three fields into account, though equals
 * also requires the settings to be present.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.calsatro.d20.common.creature.SpecialAbility;

import java.io.Serializable;

public class SpecialAbilitiesData implements Serializable {
    private static final long serialVersionUID = -1598159431994760136L;

    private SpecialAbility specialAbilities;
    private SpecialAbilitiesSettings abilitiesSettings;
    /**
     * Starts false and has its own accessors.
     */
    private boolean runForRepeatedEffects;

    public SpecialAbility getSpecialAbilities() {
        return specialAbilities;
    }

    public void setSpecialAbilities(SpecialAbility abilitiesToRun) {
        this.specialAbilities = abilitiesToRun;
    }

    public SpecialAbilitiesSettings getSpecialAbilitiesSettings() {
        return abilitiesSettings;
    }

    public void setSpecialAbilitiesSettings(SpecialAbilitiesSettings abilitiesSettings) {
        this.abilitiesSettings = abilitiesSettings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpecialAbilitiesData that = (SpecialAbilitiesData) o;

        if (runForRepeatedEffects != that.runForRepeatedEffects) return false;
        // Past the flag check, equality requires this object's settings to be non-null and equal
        // to the other's. Since SpecialAbilitiesSettings keeps identity equals, that means the
        // very same settings object. The ability is compared null-safely, so two distinct
        // instances with null settings are never equal.
        return (abilitiesSettings != null) && (abilitiesSettings.equals(that.abilitiesSettings)) && (specialAbilities != null ? specialAbilities.equals(that.specialAbilities) : that.specialAbilities == null);
    }

    @Override
    public int hashCode() {
        // Null fields add 0, and each step folds in the next field with the usual multiplier 31.
        int result = specialAbilities != null ? specialAbilities.hashCode() : 0;
        result = 31 * result + (abilitiesSettings != null ? abilitiesSettings.hashCode() : 0);
        result = 31 * result + (runForRepeatedEffects ? 1 : 0);
        return result;
    }

    public boolean isRunForRepeatedEffects() {
        return runForRepeatedEffects;
    }

    public void setRunForRepeatedEffects(boolean runForRepeatedEffects) {
        this.runForRepeatedEffects = runForRepeatedEffects;
    }
}
