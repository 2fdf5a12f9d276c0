/*
 * Tracks the run-time state of one FeatureEffect inside a parent FeatureBehaviorInProgress: which
 * creatures it targets and whether it has run or is skipped this round. Targets are stored as two
 * sets of creature UINs, initial and triggered, and are turned back into creature objects through
 * AbstractApp.accessCreatures. The assign methods replace a set wholesale and store null rather
 * than an empty set, while the add and remove methods edit the current set in place.
 * Boolean-flagged overloads let callers pick either set through one call.
 */
package com.ralvavia.temp_extraction.plugin.feature.model;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeatureEffectInProgress implements Serializable {

    private static final long serialVersionUID = -6738559306033759667L;

    /**
     * Initial targets
     */
    private Set<Long> targetList;
    /**
     * Triggered targets
     */
    private Set<java.lang.Long> triggeredTargetList;
    /**
     * Part of equality, unlike executedOnThisRound below.
     */
    private boolean ignoreOnCurrentRound;
    private boolean executedOnThisRound;

    private FeatureBehaviorInProgress featureBehaviorInProgress;
    private FeatureEffect effect;


    /**
     * Parent and effect should be non-null, since equals and hashCode dereference both without
     * checks.
     */
    public FeatureEffectInProgress(FeatureBehaviorInProgress parent, FeatureEffect effect) {
        super();
        this.effect = effect;
        this.featureBehaviorInProgress = parent;
    }

    /**
     * Leaves parent, effect and both target sets null. setFeatureBehaviorInProgress and setEffect
     * must be called before equals or hashCode.
     */
    @Deprecated
    public FeatureEffectInProgress() {
    }

    public Set<Long> getTargetList() {
        return targetList;
    }

    public void setTargetList(Set<Long> targetList) {
        this.targetList = targetList;
    }

    public Set<java.lang.Long> getTriggeredTargetList() {
        return triggeredTargetList;
    }

    public void setTriggeredTargetList(Set<java.lang.Long> triggeredTargetList) {
        this.triggeredTargetList = triggeredTargetList;
    }

    public boolean isExecutedOnThisRound() {
        return executedOnThisRound;
    }

    public void setExecutedOnThisRound(boolean executedOnThisRound) {
        this.executedOnThisRound = executedOnThisRound;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeatureEffectInProgress)) return false;

        FeatureEffectInProgress that = (FeatureEffectInProgress) o;

        if (ignoreOnCurrentRound != that.ignoreOnCurrentRound) return false;
        if (targetList != null ? !targetList.equals(that.targetList) : that.targetList != null) return false;
        if (!featureBehaviorInProgress.equals(that.featureBehaviorInProgress)) return false;
        return effect.equals(that.effect);
    }

    @Override
    public int hashCode() {
        int result = (targetList != null ? targetList.hashCode() : 0);
        result = 31 * result + featureBehaviorInProgress.hashCode();
        result = 31 * result + effect.hashCode();
        return result;
    }

    public boolean isIgnoreOnCurrentRound() {
        return ignoreOnCurrentRound;
    }

    public void setIgnoreOnCurrentRound(boolean ignoreOnCurrentRound) {
        this.ignoreOnCurrentRound = ignoreOnCurrentRound;
    }

    public FeatureBehaviorInProgress getFeatureBehaviorInProgress() {
        return featureBehaviorInProgress;
    }

    public void setFeatureBehaviorInProgress(FeatureBehaviorInProgress featureBehaviorInProgress) {
        this.featureBehaviorInProgress = featureBehaviorInProgress;
    }

    public FeatureEffect getEffect() {
        return effect;
    }

    public void setEffect(FeatureEffect effect) {
        this.effect = effect;
    }

    /**
     * Initial targets
     */
    public boolean hasTargets() {
        return null != targetList && !targetList.isEmpty();
    }

    /**
     * Builds a fresh set of UINs, so duplicates collapse: three creatures with UINs 5, 5 and 9
     * give {5, 9}. A null or empty input stores null instead of an empty set.
     */
    public void assignTargets(final Collection<AbstractCreatureInPlay> targets) {
        if (null == targets || targets.isEmpty()) {
            targetList = null;
        } else {
            targetList = new HashSet<Long>();
            for (AbstractCreatureInPlay creatureInPlay : targets) {
                targetList.add(creatureInPlay.getUIN());
            }
        }

    }

    /**
     * Copies the given UINs into a new set, so later changes to the argument do not reach
     * targetList.
     */
    public void assignTargetsUINS(final Collection<Long> targets) {
        if (null == targets || targets.isEmpty()) {
            targetList = null;
        } else {
            targetList = new HashSet<Long>(targets);
        }
    }

    public void assignTargets(final AbstractCreatureInPlay[] targets) {
        if (null == targets || targets.length == 0) {
            targetList = null;
        } else {
            targetList = new HashSet<Long>();
            for (AbstractCreatureInPlay creatureInPlay : targets) {
                targetList.add(creatureInPlay.getUIN());
            }
        }

    }

    public void addTarget(AbstractCreatureInPlay creatureInPlay) {
        // Also replaces an existing empty set with a new one, so an empty set obtained earlier
        // from getTargetList is no longer the stored set.
        if (targetList == null || targetList.isEmpty()) targetList = new HashSet<Long>();
        targetList.add(creatureInPlay.getUIN());
    }

    public void addTarget(Long creatureInPlay) {
        if (targetList == null || targetList.isEmpty()) targetList = new HashSet<Long>();
        targetList.add(creatureInPlay);
    }


    public void removeTarget(Long creatureInPlay) {
        // A null list or an absent UIN is a no-op. A set emptied here stays as an empty set rather
        // than null.
        if (targetList != null && targetList.contains(creatureInPlay)) targetList.remove(creatureInPlay);
    }

    public void removeTarget(AbstractCreatureInPlay creatureInPlay) {
        if (creatureInPlay == null || targetList == null) return;
        targetList.remove(creatureInPlay.getUIN());
    }

    /**
     * Returns the stored set itself, or null, without resolving any creatures.
     */
    public Set<Long> accessTargets(boolean InitialTargets) {
        if (InitialTargets)
            return getTargetList();
        return getTriggeredTargetList();
    }

    /**
     * Resolves the chosen set to creatures, and gives an empty list when that set is null.
     */
    public List<AbstractCreatureInPlay> accessTargets(boolean InitialTargets, AbstractApp abstractApp) {
        if (InitialTargets) return accessTargets(abstractApp);
        return accessTriggeredTargets(abstractApp);
    }

    /**
     * A List argument selects the Collection overload of assignTargets, so the same null-for-empty
     * rule applies to both sets.
     */
    public void assignTargets(List<AbstractCreatureInPlay> targets, boolean initialTargets) {
        if (initialTargets) assignTargets(targets);
        else assignTriggeredTargets(targets);
    }

    public List<AbstractCreatureInPlay> accessTargets(AbstractApp abstractApp) {
        if (null == targetList) return new ArrayList<AbstractCreatureInPlay>();
        // The UIN set is passed to the app, which looks up the matching creatures.
        return abstractApp.accessCreatures(targetList);
    }

    public List<AbstractCreatureInPlay> accessTriggeredTargets(AbstractApp abstractApp) {
        if (null == triggeredTargetList) return new ArrayList<AbstractCreatureInPlay>();
        return abstractApp.accessCreatures(triggeredTargetList);
    }

    public boolean containsTarget(Long creatureInPlay) {
        if (targetList == null) return false;
        return targetList.contains(creatureInPlay);
    }

    public boolean containsTarget(AbstractCreatureInPlay creatureInPlay) {
        if (targetList == null) return false;
        return targetList.contains(creatureInPlay.getUIN());
    }


    /**
     * Triggered targets
     */

    public boolean hasTriggeredTargets() {
        // Only a null check, unlike hasTargets, which also rejects an empty set.
        return null != triggeredTargetList;
    }

    /**
     * Same rules as assignTargets: fresh set, duplicates collapse, null or empty input stores
     * null.
     */
    public void assignTriggeredTargets(List<AbstractCreatureInPlay> targets) {
        if (null == targets || targets.isEmpty()) {
            triggeredTargetList = null;
        } else {
            triggeredTargetList = new HashSet<Long>();
            for (AbstractCreatureInPlay creatureInPlay : targets) {
                triggeredTargetList.add(creatureInPlay.getUIN());
            }

        }
    }

    public void addTriggeredTarget(AbstractCreatureInPlay creatureInPlay) {
        // Like addTarget, this swaps an empty set for a new one before adding the UIN.
        if (triggeredTargetList == null || triggeredTargetList.isEmpty())
            triggeredTargetList = new HashSet<Long>();
        triggeredTargetList.add(creatureInPlay.getUIN());
    }

    public void addTriggeredTarget(Long creatureInPlay) {
        if (triggeredTargetList == null || triggeredTargetList.isEmpty())
            triggeredTargetList = new HashSet<Long>();
        triggeredTargetList.add(creatureInPlay);
    }

    public void removeTriggeredTarget(Long creatureInPlay) {
        if (triggeredTargetList != null && triggeredTargetList.contains(creatureInPlay))
            triggeredTargetList.remove(creatureInPlay);
    }

    public void removeTriggeredTarget(AbstractCreatureInPlay creatureInPlay) {
        // A null creature or a null list is ignored, so this never throws for missing input.
        if (creatureInPlay != null && triggeredTargetList != null && triggeredTargetList.contains(creatureInPlay.getUIN()))
            triggeredTargetList.remove(creatureInPlay.getUIN());
    }

    public boolean containsTriggeredTarget(Long creatureInPlay) {
        if (triggeredTargetList == null) return false;
        return triggeredTargetList.contains(creatureInPlay);
    }

    public boolean containsTriggeredTarget(AbstractCreatureInPlay creatureInPlay) {
        // creatureInPlay is dereferenced once the set exists, so it must not be null here.
        if (triggeredTargetList == null) return false;
        return triggeredTargetList.contains(creatureInPlay.getUIN());
    }

}
