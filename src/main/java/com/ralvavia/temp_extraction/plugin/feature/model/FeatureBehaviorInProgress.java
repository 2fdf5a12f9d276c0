/*
 * Holds the state of one running use of a feature: its behavior, caster, paying pool, targets,
 * templates and impact for each creature. The constructor builds one FeatureEffectInProgress for
 * each effect, in behavior order. Target changes made here are passed down to those effect
 * objects, so the use and its effects agree on who is targeted. The trigger being run and the
 * effect being processed are read and set by the caller as it steps through the effects. Equality
 * and hashing rest only on a random id, so two uses of the same behavior stay distinct in sets and
 * maps.
 */
package com.ralvavia.temp_extraction.plugin.feature.model;

import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.ChildFeatureData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SavingThrowDataHolder;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.template.MapTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One use of a feature in play, from the moment it is used until its effects end: the behavior
 * (a copy that may be edited for this use), its caster, the pool that paid for it, the chosen
 * targets, the map templates placed and the impact computed for each creature. Each effect of the
 * behavior has its own FeatureEffectInProgress. Identity is the id given at creation.
 */
public class FeatureBehaviorInProgress implements Serializable {

    private static final long serialVersionUID = 4721730913985317470L;

    /**
     * A random UUID given at construction; it is the only field used by equals and hashCode.
     */
    private final String id;
    /**
     * Read directly by the decision screens.
     */
    public FeatureBehavior behavior;

    /**
     * Copied from the behavior at construction; setBehavior does not change it, so toString keeps
     * the first behavior's name.
     */
    private String name;
    private long casterUIN;
    /**
     * The id of the item or trait that started this use, if any.
     */
    private String parentTriggerId;
    private Pool sourcePool;
    private ChildFeatureData childFeatureData;

    /**
     * Creature UINs in insertion order; null means no targets, never an empty set.
     */
    private Set<Long> targetList;
    /**
     * Same rule as targetList: null when cleared or assigned an empty list.
     */
    private Set<Long> triggeredTargetList;

    /**
     * One entry for each effect of the behavior as it was at construction, in the same order.
     */
    private List<FeatureEffectInProgress> effectInProgresses = new ArrayList<>();
    private Map<Long, CreaturesFeatureImpactData> impactDataMap = new HashMap<>();
    private List<MapTemplate> templates = new ArrayList<>();

    /**
     * The trigger being run now, and the effect being processed for it.
     */
    private FeatureEffectTrigger trigger = FeatureEffectTrigger.OnTarget;
    /**
     * The first effect of the behavior, or null when the behavior has no effects.
     */
    private FeatureEffect effectInProgress;
    private AppliedFeatureBehavior appliedFeatureBehavior;

    private Integer calculatedDuration;
    private boolean equipped;
    private boolean overrideMinimumDamage;
    /**
     * Set when the user edited this use's behavior and chose to keep the edit in the library.
     */
    private boolean overwriteOrigin;
    /**
     * Starts at 0 and only goes up, through generatrProcessingid.
     */
    private int processingCounter;

    public FeatureBehaviorInProgress(FeatureBehavior behavior, long casterUIN) {
        this.id = UUID.randomUUID().toString();
        this.behavior = behavior;
        this.name = behavior.getName();
        this.casterUIN = casterUIN;
        // Each effect object gets this use as its parent, so changes made through this use can
        // reach the effects.
        for (FeatureEffect effect : behavior.getFeatureEffects()) {
            effectInProgresses.add(new FeatureEffectInProgress(this, effect));
        }
        // Guarded because get(0) would throw on a behavior with no effects.
        if (!behavior.getFeatureEffects().isEmpty()) {
            effectInProgress = behavior.getFeatureEffects().get(0);
        }
    }

    /**
     * Runs the main constructor first, so the id and effect list exist before the pool and parent
     * id are set.
     */
    public FeatureBehaviorInProgress(FeatureBehavior behavior, long casterUIN, Pool sourcePool, String parentTriggerId) {
        this(behavior, casterUIN);
        this.sourcePool = sourcePool;
        this.parentTriggerId = parentTriggerId;
    }

    public String getId() {
        return id;
    }

    public FeatureBehavior getBehavior() {
        return behavior;
    }

    /**
     * Replaces only the reference: the effect list, the effect in progress and the name stay as
     * they were built from the earlier behavior.
     */
    public void setBehavior(FeatureBehavior behavior) {
        this.behavior = behavior;
    }

    public String getName() {
        return name;
    }

    public long getCasterUIN() {
        return casterUIN;
    }

    public void setCasterUIN(long casterUIN) {
        this.casterUIN = casterUIN;
    }

    public String getParentTriggerId() {
        return parentTriggerId;
    }

    public void setParentTriggerId(String parentTriggerId) {
        this.parentTriggerId = parentTriggerId;
    }

    public Pool getSourcePool() {
        return sourcePool;
    }

    public void setSourcePool(Pool sourcePool) {
        this.sourcePool = sourcePool;
    }

    public ChildFeatureData getChildFeatureData() {
        return childFeatureData;
    }

    public void setChildFeatureData(ChildFeatureData childFeatureData) {
        this.childFeatureData = childFeatureData;
    }

    public List<FeatureEffectInProgress> getEffectInProgresses() {
        return effectInProgresses;
    }

    /**
     * The effects of this use that run on the given trigger.
     */
    public List<FeatureEffectInProgress> getTriggeringEffects(FeatureEffectTrigger trigger) {
        // Keeps effects in list order; a null trigger argument throws, because equals is called on
        // it.
        List<FeatureEffectInProgress> result = new ArrayList<>();
        for (FeatureEffectInProgress effect : effectInProgresses) {
            if (trigger.equals(effect.getEffect().getTrigger())) {
                result.add(effect);
            }
        }
        return result;
    }

    /**
     * Builds the full filtered list just to test it for emptiness.
     */
    public boolean hasTrigger(FeatureEffectTrigger trigger) {
        return !getTriggeringEffects(trigger).isEmpty();
    }

    /**
     * Keyed by creature UIN.
     */
    public Map<Long, CreaturesFeatureImpactData> getImpactDataMap() {
        return impactDataMap;
    }

    public List<MapTemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(List<MapTemplate> templates) {
        this.templates = templates;
    }

    public FeatureEffectTrigger getTrigger() {
        return trigger;
    }

    public void setTrigger(FeatureEffectTrigger trigger) {
        this.trigger = trigger;
    }

    public FeatureEffect getEffectInProgress() {
        return effectInProgress;
    }

    public void setEffectInProgress(FeatureEffect effectInProgress) {
        this.effectInProgress = effectInProgress;
    }

    public AppliedFeatureBehavior getAppliedFeatureBehavior() {
        return appliedFeatureBehavior;
    }

    public void setAppliedFeatureBehavior(AppliedFeatureBehavior appliedFeatureBehavior) {
        this.appliedFeatureBehavior = appliedFeatureBehavior;
    }

    /**
     * Rounds computed for this use, or null to take them from the usage's duration.
     */
    public Integer getCalculatedDuration() {
        return calculatedDuration;
    }

    public void setCalculatedDuration(Integer calculatedDuration) {
        this.calculatedDuration = calculatedDuration;
    }

    public boolean isEquipped() {
        return equipped;
    }

    public void setEquipped(boolean equipped) {
        this.equipped = equipped;
    }

    public boolean isOverrideMinimumDamage() {
        return overrideMinimumDamage;
    }

    public void setOverrideMinimumDamage(boolean overrideMinimumDamage) {
        this.overrideMinimumDamage = overrideMinimumDamage;
    }

    public boolean isOverwriteOrigin() {
        return overwriteOrigin;
    }

    public void setOverwriteOrigin(boolean overwriteOrigin) {
        this.overwriteOrigin = overwriteOrigin;
    }

    /**
     * A number unique within this use, for effect clones made while it runs.
     */
    public int generatrProcessingid() {
        // Pre-increment, so the first call returns 1, the second 2, and 0 is never handed out.
        return ++processingCounter;
    }

    /**
     * The saving throws of the behavior, e.g. "DC 15 Fortitude, DC 12 Will", or "" without any.
     */
    public String getSaves() {
        // Calls getFeatureUsage twice, so the behavior must have a usage. A null or absent save is
        // skipped, so with only a secondary save the result has no leading comma.
        StringBuilder saves = new StringBuilder();
        appendSave(saves, behavior.getFeatureUsage().getPrimarySave());
        appendSave(saves, behavior.getFeatureUsage().getSecondarySave());
        return saves.toString();
    }

    private static void appendSave(StringBuilder saves, SavingThrowDataHolder save) {
        if (save != null && save.hasSavingThrow()) {
            // A separator is added only when something is already written, which keeps the string
            // free of leading and trailing commas.
            if (saves.length() > 0) {
                saves.append(", ");
            }
            saves.append(save.formatSave());
        }
    }

    /**
     * Initial targets, set on this use and on every effect.
     */
    public void assignTargets(Collection<AbstractCreatureInPlay> targets) {
        // Null and empty both reset to null. Duplicates collapse, so the creatures A, B, A give
        // the UINs {A, B}.
        if (null == targets || targets.isEmpty()) {
            targetList = null;
        } else {
            targetList = new LinkedHashSet<>();
            for (AbstractCreatureInPlay creatureInPlay : targets) {
                targetList.add(creatureInPlay.getUIN());
            }
        }
        // Every effect, whatever its trigger, gets the same set instance; after a reset each one
        // gets null.
        for (FeatureEffectInProgress effect : effectInProgresses) {
            effect.assignTargetsUINS(targetList);
        }
    }

    public void clearTargets() {
        assignTargets(null);
    }

    /**
     * The creature leaves the initial targets of this use and of every effect.
     */
    public void removeTarget(AbstractCreatureInPlay creatureInPlay) {
        // The effects are updated even when this use has no targets, since each effect keeps its
        // own list.
        if (null != targetList)
            targetList.remove(creatureInPlay.getUIN());
        for (FeatureEffectInProgress effect : effectInProgresses) {
            effect.removeTarget(creatureInPlay);
        }
    }

    /**
     * Triggered targets, set on this use and on the effects that run on the trigger.
     */
    public void assignTriggeredTargets(List<AbstractCreatureInPlay> targets, FeatureEffectTrigger trigger) {
        // Only effects whose trigger matches are updated. They get the original creature list,
        // which may be null or empty, and not the UIN set built here.
        if (null == targets || targets.isEmpty()) {
            triggeredTargetList = null;
        } else {
            triggeredTargetList = new LinkedHashSet<>();
            for (AbstractCreatureInPlay creatureInPlay : targets) {
                triggeredTargetList.add(creatureInPlay.getUIN());
            }
        }
        // Triggered targets of effects on other triggers are left as they were.
        for (FeatureEffectInProgress effect : getTriggeringEffects(trigger)) {
            effect.assignTriggeredTargets(targets);
        }
    }

    public void clearTriggeredTargets() {
        // Unlike assignTriggeredTargets, this clears every effect whatever its trigger.
        triggeredTargetList = null;
        for (FeatureEffectInProgress effect : effectInProgresses) {
            effect.setTriggeredTargetList(null);
        }
    }

    /**
     * A new set of the initial target UINs.
     */
    public Set<Long> accessTargetsUINS() {
        // Returns a fresh copy, so callers can change it freely; with no targets it returns an
        // empty set.
        return targetList == null ? new HashSet<>() : new LinkedHashSet<>(targetList);
    }

    public Set<Long> accessTriggeredTargetsUINS() {
        return triggeredTargetList == null ? new HashSet<>() : new LinkedHashSet<>(triggeredTargetList);
    }

    /**
     * The initial targets still in play.
     */
    @SuppressWarnings("unchecked")
    public Set<AbstractCreatureInPlay> accessTargets(AbstractApp abstractApp) {
        // Looks the creatures up by UIN through the app, so creatures the app no longer returns
        // drop out of the result.
        if (null == targetList) return new LinkedHashSet<>();
        return new LinkedHashSet<AbstractCreatureInPlay>(abstractApp.accessCreatures(targetList));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeatureBehaviorInProgress)) return false;
        // Compares ids only; behavior, targets and state do not count.
        return id.equals(((FeatureBehaviorInProgress) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
