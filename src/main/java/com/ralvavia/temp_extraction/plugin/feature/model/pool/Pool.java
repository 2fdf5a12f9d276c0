/*
 * Models a charge pool that pays for features, each feature with a cost that can differ from pool
 * to pool. Features are matched by identity or by name, level and type, so a copy of a feature
 * finds the same entry. Spending, capacity checks and rest all follow the usage type: types
 * without charges never spend and never run out. syncProperties copies a library template's
 * definition onto a copy held by an item or trait and keeps that copy's current charges. Equality
 * covers the definition only, not the charge counters.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.pool;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.sync.SynchronizableLibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.util.SerializablePair;
import com.calsatro.util.CryptUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A pool of charges that pays for features. Each feature in the pool carries its own cost, which
 * starts as the feature's cost and may be changed per pool. Library pools are templates: pools
 * copied onto items and traits keep the template name and are synced by it.
 */
public class Pool extends SynchronizableLibraryObject implements Serializable, CryptUtil.Encryptable {

    private static final long serialVersionUID = -4424795620906497310L;

    public static final String TYPE = "Pool";

    /**
     * Not read by same, equals or hashCode; only syncProperties leaves it untouched.
     */
    private String id;
    private String name;
    private String templateName;
    private PoolUsageTypes usageType = PoolUsageTypes.AT_WILL;
    private int totalCharges;
    private int remainingCharges;
    /**
     * Pairs of feature and cost, in the order they were added.
     */
    private ArrayList<SerializablePair<Feature, Integer>> featureCosts = new ArrayList<>();

    /**
     * The default "None" is a literal value kept as a string, not null.
     */
    private String castAsClass = "None";
    private int castAsLevel;
    private boolean castingLevelOverwritten;
    private boolean useHigherLevel;
    /**
     * A consumable pool uses up the trigger that holds it (a potion, a scroll) once exhausted.
     */
    private boolean consumable;

    /**
     * The item or trait holding this pool, set by FeatureTrigger.syncPools.
     */
    private FeatureTrigger sourceLink;

    public Pool() {
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The library level of a pool is its cast-as level.
     */
    @Override
    public int getLevel() {
        return castAsLevel;
    }

    /**
     * Pools are the same when their names match, ignoring case.
     */
    @Override
    public boolean same(LibraryObject other) {
        // Never true for the pool itself, for a pool without a name, or for a non-Pool with the
        // same name.
        return other instanceof Pool && other != this && name != null && name.equalsIgnoreCase(other.getName());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public PoolUsageTypes getUsageType() {
        return usageType;
    }

    public void setUsageType(PoolUsageTypes usageType) {
        this.usageType = usageType;
    }

    public int getTotalCharges() {
        return totalCharges;
    }

    public void setTotalCharges(int totalCharges) {
        this.totalCharges = totalCharges;
    }

    public int getRemainingCharges() {
        return remainingCharges;
    }

    public void setRemainingCharges(int remainingCharges) {
        this.remainingCharges = remainingCharges;
    }

    /**
     * The live list of features with their cost in this pool.
     */
    public List<SerializablePair<Feature, Integer>> getFeatureCosts() {
        return featureCosts;
    }

    public void setFeatureCosts(List<SerializablePair<Feature, Integer>> featureCosts) {
        // Stores a copy of the list, though the pairs inside it stay shared with the caller.
        this.featureCosts = new ArrayList<>(featureCosts);
    }

    /**
     * A new list of the features this pool pays for, in pool order.
     */
    public List<Feature> getFeatures() {
        return featureCosts.stream().map(pair -> pair.fst).collect(Collectors.toList());
    }

    /**
     * Adds the feature at its own cost. A feature already in the pool keeps its custom cost.
     */
    public void addFeature(Feature feature) {
        // Checks first, so adding a feature that is already there, or a copy of it, never creates
        // a second entry.
        if (!containsFeature(feature)) {
            featureCosts.add(new SerializablePair<>(feature, feature.getCost()));
        }
    }

    public void removeFeature(Feature feature) {
        // Removes every entry that matches, by identity or by name, level and type.
        featureCosts.removeIf(pair -> matches(pair.fst, feature));
    }

    public boolean containsFeature(Feature feature) {
        return findPair(feature) != null;
    }

    /**
     * The cost of the feature in this pool; a feature the pool doesn't hold costs its own cost.
     */
    public Integer findCost(Feature feature) {
        // An entry whose cost is null falls back to the feature's own cost, as does a feature not
        // in the pool.
        SerializablePair<Feature, Integer> pair = findPair(feature);
        if (pair != null && pair.snd != null) {
            return pair.snd;
        }
        return feature.getCost();
    }

    /**
     * How many more times the feature can be paid for. Pools without charges and free features
     * are never the limit, so they report the remaining charges or 1, whichever is larger.
     */
    public int getEstimatedUsageCount(Feature feature) {
        // Example: at-will with remainingCharges 0 gives 1, so at-will features always show as
        // usable.
        if (!PoolUsageTypes.isUsingCharges(usageType)) {
            return Math.max(1, remainingCharges);
        }
        int cost = findCost(feature);
        if (cost <= 0) {
            return Math.max(1, remainingCharges);
        }
        // Integer division rounds toward zero: 7 charges at cost 3 give 2. A negative pool of -2
        // at cost 3 gives 0, and the max keeps results from going negative, e.g. -6 at cost 3.
        return Math.max(0, remainingCharges / cost);
    }

    /**
     * Takes the feature's cost from the remaining charges, which may go below zero.
     */
    public void debitPool(Feature feature) {
        if (PoolUsageTypes.isUsingCharges(usageType)) {
            // Has no floor; useFeature decides whether the result is clamped.
            remainingCharges -= findCost(feature);
        }
    }

    /**
     * Pays for one use of the feature. Without overcasting the charges stop at zero; an overcast
     * use may take the pool below zero.
     */
    public void useFeature(Feature feature, boolean overcasting) {
        // Example: 1 charge left and cost 3 gives -2, which is raised to 0 unless overcasting,
        // when it stays at -2.
        debitPool(feature);
        if (!overcasting && remainingCharges < 0) {
            remainingCharges = 0;
        }
    }

    public boolean isExhausted() {
        // Zero or below counts as exhausted, so an overcast pool stays exhausted until rest; pools
        // without charges never are.
        return PoolUsageTypes.isUsingCharges(usageType) && remainingCharges <= 0;
    }

    /**
     * Refills the pool to its total.
     */
    public void rest() {
        // Also clears any negative balance left by overcasting.
        remainingCharges = totalCharges;
    }

    /**
     * Takes the definition of the library pool: name, usage, total, features and costs and the
     * casting settings. Id, source link and the charges used so far stay, capped at the new total.
     */
    public void syncProperties(Pool pool) {
        setName(pool.getName());
        setTemplateName(pool.getTemplateName());
        setUsageType(pool.getUsageType());
        // Must come before the cap so the cap uses the new total. Example: 5 of 8 left and a new
        // total of 3 gives 3; 2 of 4 left and a new total of 10 stays 2.
        setTotalCharges(pool.getTotalCharges());
        if (remainingCharges > totalCharges) {
            remainingCharges = totalCharges;
        }
        // New pair objects, so later cost edits here don't reach the template, though both lists
        // point to the same Feature objects.
        featureCosts = new ArrayList<>();
        for (SerializablePair<Feature, Integer> pair : pool.getFeatureCosts()) {
            featureCosts.add(new SerializablePair<>(pair.fst, pair.snd));
        }
        setCastAsClass(pool.getCastAsClass());
        setCastAsLevel(pool.getCastAsLevel());
        setCastingLevelOverwritten(pool.isCastingLevelOverwritten());
        setUseHigherLevel(pool.isUseHigherLevel());
        setConsumable(pool.isConsumable());
        // Marks the pool as matching its template once every field has been copied.
        setSynchronized();
    }

    public String getCastAsClass() {
        return castAsClass;
    }

    public void setCastAsClass(String castAsClass) {
        this.castAsClass = castAsClass;
    }

    public int getCastAsLevel() {
        return castAsLevel;
    }

    public void setCastAsLevel(int castAsLevel) {
        this.castAsLevel = castAsLevel;
    }

    public boolean isCastingLevelOverwritten() {
        return castingLevelOverwritten;
    }

    public void setCastingLevelOverwritten(boolean castingLevelOverwritten) {
        this.castingLevelOverwritten = castingLevelOverwritten;
    }

    public boolean isUseHigherLevel() {
        return useHigherLevel;
    }

    public void setUseHigherLevel(boolean useHigherLevel) {
        this.useHigherLevel = useHigherLevel;
    }

    public boolean isConsumable() {
        return consumable;
    }

    public void setConsumable(boolean consumable) {
        this.consumable = consumable;
    }

    public FeatureTrigger getSourceLink() {
        return sourceLink;
    }

    public void setSourceLink(FeatureTrigger sourceLink) {
        this.sourceLink = sourceLink;
    }

    /**
     * "Ki 3/5 Per Day" for pools with charges, "Ki (At Will)" otherwise.
     */
    public String describe() {
        if (PoolUsageTypes.isUsingCharges(usageType)) {
            // The counts are shown raw, so an overcast pool can read "Ki -2/5 ...".
            return name + " " + remainingCharges + "/" + totalCharges + " " + usageType.getName();
        }
        return name + " (" + usageType.getName() + ")";
    }

    /**
     * Returns the first match in list order, or null.
     */
    private SerializablePair<Feature, Integer> findPair(Feature feature) {
        for (SerializablePair<Feature, Integer> pair : featureCosts) {
            if (matches(pair.fst, feature)) {
                return pair;
            }
        }
        return null;
    }

    private static boolean matches(Feature a, Feature b) {
        // Two nulls match through ==, while a single null never does.
        return a == b || (a != null && b != null && a.compareNameLevelType(b));
    }

    /**
     * The charge counters and the id are state, not definition, and stay out of equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        Pool that = (Pool) o;
        // Also leaves out castAs settings, consumable and sourceLink. Equal pools still agree on
        // everything hashCode uses, so hashing stays consistent.
        return totalCharges == that.totalCharges
                && Objects.equals(name, that.name)
                && Objects.equals(templateName, that.templateName)
                && usageType == that.usageType
                && Objects.equals(featureCosts, that.featureCosts);
    }

    @Override
    public int hashCode() {
        // Hashes only a subset of the fields equals compares, so pools that differ only by usage
        // type or costs share a hash.
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (templateName != null ? templateName.hashCode() : 0);
        result = 31 * result + totalCharges;
        return result;
    }

    @Override
    public String toString() {
        return name;
    }
}
