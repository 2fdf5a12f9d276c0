/*
 * Keeps an ordered list of FeatureBehavior objects and looks them up by feature or trigger.
 * Lookups by Feature use compareNameLevelType, so they match on case-insensitive name, type and
 * level and return the first hit in list order. Trigger lookups instead require an exact,
 * case-sensitive name and the plain "Feature" type. Update notifications from the listener
 * interface replace the stored behavior for the same feature or append a new one.
 */
package com.ralvavia.temp_extraction.plugin.feature.model;

import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeatureBehaviorContainer implements Serializable, ObjectUpdateListener<FeatureBehavior> {


    private static final long serialVersionUID = 8320262128055054115L;

    /**
     * Marks this list as the forward side of a Jackson parent/child reference pair for
     * serialization.
     */
    @JsonManagedReference
    private List<FeatureBehavior> behaviors = new ArrayList<>();

    public FeatureBehaviorContainer() {
    }

    public List<FeatureBehavior> getBehaviors() {
        return this.behaviors;
    }

    public void setBehaviors(final List<FeatureBehavior> behaviors) {
        this.behaviors = behaviors;
    }

    public void add(final FeatureBehavior behavior) {
        this.behaviors.add(behavior);
    }

    /**
     * Leaves an existing behavior in place and copies only its enabled flag, so other fields of
     * the incoming behavior are discarded.
     */
    public void addBehaviorOrUpdateState(final FeatureBehavior behavior) {
        final FeatureBehavior existing = findBehavoirForFeture(behavior.getFeature());
        if (existing == null) {
            this.behaviors.add(behavior);
        } else {
            existing.setEnabled(behavior.isEnabled());
        }
    }

    /**
     * Replaces a matching behavior by removing it and appending the new one, which moves the
     * feature to the end of the list.
     */
    public void addBehaviorOrUpdateBehavior(final FeatureBehavior behavior) {
        final FeatureBehavior existing = findBehavoirForFeture(behavior.getFeature());
        if (existing == null) {
            this.behaviors.add(behavior);
        } else {
            this.behaviors.remove(existing);
            this.behaviors.add(behavior);
        }
    }

    /**
     * Returns a new list of the enabled behaviors in stored order; changing it does not change the
     * container.
     */
    public List<FeatureBehavior> getActiveBehaviors() {
        final List<FeatureBehavior> active = new ArrayList<>();
        for (final FeatureBehavior behavior : this.behaviors) {
            if (behavior.isEnabled()) {
                active.add(behavior);
            }
        }
        return active;
    }

    /**
     * Unlike the Feature-based lookups, compares the name case-sensitively and only accepts
     * behaviors whose type is exactly Feature.TYPE, ignoring level.
     */
    public List<FeatureBehavior> findBehaviorsForTrigger(final FeatureTrigger trigger) {
        final List<FeatureBehavior> list = new ArrayList<>();
        for (final FeatureBehavior behavior : this.behaviors) {
            if ((behavior.getFeature().getFeatureName().equals(trigger.getName()) && behavior.getFeature().getFeatureType().equals(Feature.TYPE))) {
                list.add(behavior);
            }
        }
        return list;
    }

    /**
     * Same match as findBehaviorsForTrigger but returns only the first hit, or null.
     */
    public FeatureBehavior findBehaviorForTrigger(final FeatureTrigger trigger) {
        for (final FeatureBehavior behavior : this.behaviors) {
            if ((behavior.getFeature().getFeatureName().equals(trigger.getName()) && behavior.getFeature().getFeatureType().equals(Feature.TYPE))) {
                return behavior;
            }
        }
        return null;
    }

    public boolean isContainsBehaviorFor(final Feature feature) {
        return findBehavoirForFeture(feature) != null;
    }

    public boolean isBehaviorEnabled(final Feature feature) {
        final FeatureBehavior behavior = findBehavoirForFeture(feature);
        if (behavior != null && behavior.isEnabled()) return true;
        return false;
    }

    /**
     * When no behavior matches, the lookup gives null and removing null leaves the list unchanged
     * unless it holds a null entry.
     */
    public void removeBehaviorForFeature(final Feature feature) {
        final FeatureBehavior behavior = findBehavoirForFeture(feature);
        this.behaviors.remove(behavior);
    }

    /**
     * Skips disabled behaviors, so a disabled one with the same name, level and type is passed
     * over for a later enabled match.
     */
    public FeatureBehavior findActiveBehaviorForFeature(final Feature feature) {
        for (final FeatureBehavior behavior : this.behaviors) {
            if (behavior.isEnabled() && behavior.getFeature().compareNameLevelType(feature)) {
                return behavior;
            }
        }
        return null;
    }

    /**
     * First behavior whose feature matches by name ignoring case, type and level, or null; every
     * stored behavior must have a non-null feature.
     */
    public FeatureBehavior findBehavoirForFeture(final Feature feature) {
        for (final FeatureBehavior behavior : this.behaviors) {
            if (behavior.getFeature().compareNameLevelType(feature)) {
                return behavior;
            }
        }
        return null;
    }

    public void clear() {
        this.behaviors.clear();
    }

    /**
     * Each change notification replaces or appends the behavior through
     * addBehaviorOrUpdateBehavior.
     */
    @Override
    public void changed(final FeatureBehavior object) {
        this.addBehaviorOrUpdateBehavior(object);
    }
}
