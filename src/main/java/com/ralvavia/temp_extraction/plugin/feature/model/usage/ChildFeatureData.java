/*
 * Records what a child feature needs from the feature that launched it: the parent's id, its
 * source pool and the run settings. Both constructors read these from a behavior in progress, the
 * effect form reaching it through the effect.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;

import java.io.Serializable;

public class ChildFeatureData implements Serializable {
    private String parenFeatureID;
    private Pool parentPool;
    private FeatureToRunSettings settings;
    /**
     * Copies the pool reference and the id at construction; reassigning them on the parent later
     * does not update this object.
     */
    public ChildFeatureData(FeatureBehaviorInProgress parent, FeatureToRunSettings settings) {
        super();
        this.settings = settings;
        this.parentPool = parent.getSourcePool();
        this.parenFeatureID = parent.getId();
    }
    /**
     * The effect must return a non-null behavior, or the delegated constructor throws
     * NullPointerException.
     */
    public ChildFeatureData(FeatureEffectInProgress parent, FeatureToRunSettings settings) {
        this(parent.getFeatureBehaviorInProgress(), settings);
    }

    public String getParenFeatureID() {
        return parenFeatureID;
    }

    public void setParenFeatureID(String parenFeatureID) {
        this.parenFeatureID = parenFeatureID;
    }

    public Pool getParentPool() {
        return parentPool;
    }

    public void setParentPool(Pool parentPool) {
        this.parentPool = parentPool;
    }

    public FeatureToRunSettings getSettings() {
        return settings;
    }

    public void setSettings(FeatureToRunSettings settings) {
        this.settings = settings;
    }
}
