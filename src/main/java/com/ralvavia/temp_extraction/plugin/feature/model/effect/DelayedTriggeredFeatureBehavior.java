/*
 * Records an applied feature behavior together with a trigger, a delay type and a set of target
 * creatures. Equality and hashing use the trigger, the delay type and the behavior's feature
 * behavior id, not the targets. Entries for the same behavior, trigger and delay type therefore
 * match even when their targets differ.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class DelayedTriggeredFeatureBehavior implements Serializable {
    private static final long serialVersionUID = -3289343525759308620L;

    /**
     * Starts as an empty HashSet; addTarget adds to whatever set is current, including one given
     * to setTargets, and the set drops duplicate creatures.
     */
    private Set<AbstractCreatureInPlay> targets = new HashSet<AbstractCreatureInPlay>();
    private FeatureEffectTrigger trigger;
    private TriggerDelayType delayType;
    private AppliedFeatureBehavior behavior;

    /**
     * Leaves the trigger, delay type and behavior null.
     */
    public DelayedTriggeredFeatureBehavior() {
    }

    public DelayedTriggeredFeatureBehavior(AppliedFeatureBehavior behavior, FeatureEffectTrigger trigger, TriggerDelayType delayType) {
        setDelayType(delayType);
        setTrigger(trigger);
        setBehavior(behavior);
    }

    public void addTarget(AbstractCreatureInPlay creatureInPlay) {
        targets.add(creatureInPlay);
    }

    public Set<AbstractCreatureInPlay> getTargets() {
        return targets;
    }

    public void setTargets(Set<AbstractCreatureInPlay> targets) {
        this.targets = targets;
    }

    public TriggerDelayType getDelayType() {
        return delayType;
    }

    public void setDelayType(TriggerDelayType delayType) {
        this.delayType = delayType;
    }

    public FeatureEffectTrigger getTrigger() {
        return trigger;
    }

    public void setTrigger(FeatureEffectTrigger trigger) {
        this.trigger = trigger;
    }

    public AppliedFeatureBehavior getBehavior() {
        return behavior;
    }

    public void setBehavior(AppliedFeatureBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DelayedTriggeredFeatureBehavior that = (DelayedTriggeredFeatureBehavior) o;

        if (!trigger.equals(that.trigger)) return false;
        if (!delayType.equals(that.delayType)) return false;
        // Behaviors match by feature behavior id rather than by AppliedFeatureBehavior.equals, so
        // two applications of the same behavior with different ids count as equal.
        if (behavior != null ? !behavior.getFeatureBehaviorId().equals(that.behavior.getFeatureBehaviorId()) : that.behavior != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The trigger and delay type hashes are summed before the hash of the behavior's feature
        // behavior id is mixed in with the factor 31.
        int result = trigger != null ? trigger.hashCode() : 0;
        result += delayType != null ? delayType.hashCode() : 0;
        // For example, a trigger hash of 5, a delay type hash of 7 and an id hash of 2 give (5 +
        // 7) * 31 + 2 = 374.
        result = 31 * result + (behavior != null && behavior.getFeatureBehaviorId() != null
                ? behavior.getFeatureBehaviorId().hashCode() : 0);
        return result;
    }
}
