/*
 * Serializable holder that maps each Feature to the FeatureToRunSettings it is run with, plus one
 * repeated-effects flag. equals and hashCode cover both, so two holders match when their maps hold
 * equal entries and their flags agree.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FeaturesToRunData implements Serializable {
    private static final long serialVersionUID = 5474240972138180908L;

    /**
     * Keys are matched through Feature's own equals and hashCode. The map starts empty, and a null
     * set later is still handled by equals and hashCode.
     */
    private Map<Feature, FeatureToRunSettings> featuresToRun = new HashMap<>();
    private boolean runForRepeatedEffects;

    public Map<Feature, FeatureToRunSettings> getFeaturesToRun() {
        return featuresToRun;
    }

    /**
     * Keeps the caller's map reference, so the caller's later edits show through this holder.
     */
    public void setFeaturesToRun(Map<Feature, FeatureToRunSettings> featuresToRun) {
        this.featuresToRun = featuresToRun;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeaturesToRunData that = (FeaturesToRunData) o;

        if (runForRepeatedEffects != that.runForRepeatedEffects) return false;
        return featuresToRun != null ? featuresToRun.equals(that.featuresToRun) : that.featuresToRun == null;
    }

    @Override
    public int hashCode() {
        int result = featuresToRun != null ? featuresToRun.hashCode() : 0;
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
