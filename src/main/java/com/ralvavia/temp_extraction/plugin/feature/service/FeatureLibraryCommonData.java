/*
 * Holds shared feature-library data in one serializable object: effect and usage names, feature
 * classes, behaviors, effect action and modify types, save and status lists, pools, triggers,
 * scripts and creature class templates. A new instance starts with every collection empty and
 * non-null. Setters keep the collections they are given. Equality and hashing cover every
 * collection but not gmHash, and they expect every collection except effectNames to be non-null.
 */
package com.ralvavia.temp_extraction.plugin.feature.service;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeatureLibraryCommonData implements Serializable {
    /**
     * Fixed stream version id: if it changes, instances serialized under the old value fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -415131412860268886L;

    /**
     * Read and written only through its accessors. It is left out of equals and hashCode, so two
     * instances that differ only here compare equal and hash alike.
     */
    private int gmHash;
    /**
     * These two lists are created at declaration and the rest in the constructor. Either way a new
     * instance holds empty, non-null collections, so callers can add to them without null checks.
     */
    private List<String> effectNames = new ArrayList<>();
    private List<String> usageNames = new ArrayList<>();
    private Map<String, String> featureClasses;
    private List<FeatureBehavior> behaviors;
    private Map<String, List<String>> featureEffectActionTypes;
    private Map<String, List<String>> modifyGroupToTarget;
    private List<String> featureEffectModifyTypes;
    private List<String> featureEffectUseSave;
    private List<String> featureEffectStatuses;
    private List<Pool> featurePools;
    private List<FeatureTrigger> featureTriggers;
    private List<Script> scripts;
    private List<CreatureClassTemplate> creatureClassTemplates;

    /**
     * Sets every remaining collection to an empty, mutable instance. This lets equals and hashCode
     * dereference them on a fresh object without a NullPointerException.
     */
    public FeatureLibraryCommonData() {
        this.featureClasses = new HashMap<>();
        this.behaviors = new ArrayList<>();
        this.featureEffectActionTypes = new HashMap<>();
        this.modifyGroupToTarget = new HashMap<>();
        this.featureEffectModifyTypes = new ArrayList<>();
        this.featureEffectUseSave = new ArrayList<>();
        this.featureEffectStatuses = new ArrayList<>();
        this.featurePools = new ArrayList<>();
        this.featureTriggers = new ArrayList<>();
        this.scripts = new ArrayList<>();
        this.creatureClassTemplates = new ArrayList<>();
    }

    public int getGmHash() {
        return gmHash;
    }

    public void setGmHash(int gmHash) {
        this.gmHash = gmHash;
    }

    public List<Script> getScripts() {
        return scripts;
    }

    /**
     * Like the other setters, this keeps the caller's reference rather than a copy, so later
     * changes made through that reference show up here. Passing null makes equals and hashCode
     * throw.
     */
    public void setScripts(List<Script> scripts) {
        this.scripts = scripts;
    }

    public List<FeatureTrigger> getFeatureTriggers() {
        return featureTriggers;
    }

    public void setFeatureTriggers(List<FeatureTrigger> featureTriggers) {
        this.featureTriggers = featureTriggers;
    }

    public List<Pool> getFeaturePools() {
        return featurePools;
    }

    public void setFeaturePools(List<Pool> featurePools) {
        this.featurePools = featurePools;
    }

    public List<CreatureClassTemplate> getCreatureClassTemplates() {
        return creatureClassTemplates;
    }

    public void setCreatureClassTemplates(List<CreatureClassTemplate> classTemplates) {
        this.creatureClassTemplates = classTemplates;
    }

    public Map<String, List<String>> getFeatureEffectActionTypes() {
        return featureEffectActionTypes;
    }

    public void setFeatureEffectActionTypes(Map<String, List<String>> featureEffectActionTypes) {
        this.featureEffectActionTypes = featureEffectActionTypes;
    }

    public List<String> getFeatureEffectUseSave() {
        return featureEffectUseSave;
    }

    public void setFeatureEffectUseSave(List<String> featureEffectUseSave) {
        this.featureEffectUseSave = featureEffectUseSave;
    }

    public List<String> getFeatureEffectModifyTypes() {
        return featureEffectModifyTypes;
    }

    public void setFeatureEffectModifyTypes(List<String> featureEffectModifyTypes) {
        this.featureEffectModifyTypes = featureEffectModifyTypes;
        // Sorts the caller's own list in place into natural String order, so the list must be
        // modifiable and non-null. For example, [save, attack] is stored as [attack, save], and
        // the caller's list is reordered too.
        Collections.sort(this.featureEffectModifyTypes);
    }

    public List<String> getEffectNames() {
        return effectNames;
    }

    public void setEffectNames(List<String> effectNames) {
        this.effectNames = effectNames;
    }

    public List<String> getUsageNames() {
        return usageNames;
    }

    public void setUsageNames(List<String> usageNames) {
        this.usageNames = usageNames;
    }

    public Map<String, String> getFeatureClasses() {
        return featureClasses;
    }

    public void setFeatureClasses(Map<String, String> featureClasses) {
        this.featureClasses = featureClasses;
    }

    public List<FeatureBehavior> getBehaviors() {
        return behaviors;
    }

    public void setBehaviors(List<FeatureBehavior> behaviors) {
        this.behaviors = behaviors;
    }

    public List<String> getFeatureEffectStatuses() {
        return featureEffectStatuses;
    }

    public void setFeatureEffectStatuses(List<String> featureEffectStatuses) {
        this.featureEffectStatuses = featureEffectStatuses;
    }

    public Map<String, List<String>> getModifyGroupToTarget() {
        return modifyGroupToTarget;
    }

    public void setModifyGroupToTarget(Map<String, List<String>> modifyGroupToTarget) {
        this.modifyGroupToTarget = modifyGroupToTarget;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses the exact runtime class, so an instance never equals an instance of a subclass.
        if (o == null || getClass() != o.getClass()) return false;

        FeatureLibraryCommonData that = (FeatureLibraryCommonData) o;

        // effectNames is the only field compared null-safely. Every later field is dereferenced
        // directly and must be non-null on this object.
        if (effectNames != null ? !effectNames.equals(that.effectNames) : that.effectNames != null) return false;
        // List equality depends on order, so the same elements in a different order make the
        // objects unequal. The Map fields compare entries regardless of insertion order.
        if (!usageNames.equals(that.usageNames)) return false;
        if (!featureClasses.equals(that.featureClasses)) return false;
        if (!behaviors.equals(that.behaviors)) return false;
        if (!featureEffectActionTypes.equals(that.featureEffectActionTypes)) return false;
        if (!modifyGroupToTarget.equals(that.modifyGroupToTarget)) return false;
        if (!featureEffectModifyTypes.equals(that.featureEffectModifyTypes)) return false;
        if (!featureEffectUseSave.equals(that.featureEffectUseSave)) return false;
        if (!featureEffectStatuses.equals(that.featureEffectStatuses)) return false;
        if (!featurePools.equals(that.featurePools)) return false;
        if (!featureTriggers.equals(that.featureTriggers)) return false;
        if (!creatureClassTemplates.equals(that.creatureClassTemplates)) return false;
        return scripts.equals(that.scripts);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with gmHash left out, so equal objects hash alike. The
        // null case matches equals by contributing 0.
        int result = effectNames != null ? effectNames.hashCode() : 0;
        result = 31 * result + usageNames.hashCode();
        result = 31 * result + featureClasses.hashCode();
        result = 31 * result + behaviors.hashCode();
        result = 31 * result + featureEffectActionTypes.hashCode();
        result = 31 * result + modifyGroupToTarget.hashCode();
        result = 31 * result + featureEffectModifyTypes.hashCode();
        result = 31 * result + featureEffectUseSave.hashCode();
        result = 31 * result + featureEffectStatuses.hashCode();
        result = 31 * result + featurePools.hashCode();
        result = 31 * result + featureTriggers.hashCode();
        result = 31 * result + scripts.hashCode();
        result = 31 * result + creatureClassTemplates.hashCode();
        return result;
    }
}
