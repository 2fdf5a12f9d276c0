/*
 * Holds the library data shared by everything that can start features, such as name, level,
 * source, tab, product, group and description, together with the pools that pay for those
 * features. Every pool is tied back to its trigger by syncPools. Both setPools and
 * syncPropertiesFrom end with it, so the source links are refreshed whenever the pool list is
 * replaced. sameNameAndSourceType and same find a library twin by name and source, compared
 * case-insensitively, plus type. syncPropertiesFrom then copies that twin's shared data onto this
 * object while keeping the charges of its own matching pools.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.trigger;

import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.sync.SynchronizableLibraryObject;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.util.CryptUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Something on a creature that can start features: a trait, a skill, a special ability, an item
 * or a card. It is found in the library by name, source and type, and carries the pools that pay
 * for its features.
 */
public abstract class FeatureTrigger extends SynchronizableLibraryObject implements Serializable, CryptUtil.Encryptable {

    private static final long serialVersionUID = -3089735525963934310L;

    /**
     * Passed by FeatureBehaviorManager.buildInProgress as the source id of a use, and matched
     * against getFeatureTriggerId when an item's equip effects are cancelled.
     */
    protected String id;
    protected String name;
    /**
     * Stored as a byte, so only -128..127 survive; getLevel widens it back to int.
     */
    protected byte level;
    protected String source;
    /**
     * Empty until a tab and a module/product are chosen, as the editors write them back trimmed.
     */
    protected String tab = "";
    protected String product = "";
    protected String group;
    protected String description;

    protected List<Pool> pools = new ArrayList<>();

    public FeatureTrigger() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getLevel() {
        return level;
    }

    /**
     * Levels are kept as a byte; larger values wrap.
     */
    public void setLevel(int level) {
        // The cast keeps the low eight bits: setLevel(200) stores -56 and setLevel(300) stores 44,
        // and getLevel returns those values.
        this.level = (byte) level;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The live list, never null for objects built here.
     */
    public List<Pool> getPools() {
        // Swaps in an empty list when the field holds null, for example after setPools(null).
        // Callers can therefore always iterate or add.
        if (pools == null) {
            pools = new ArrayList<>();
        }
        return pools;
    }

    public void setPools(List<Pool> pools) {
        // The given list itself is kept, not copied, so later edits by the caller show up here.
        this.pools = pools;
        // Must follow the assignment so the new pools, not the old ones, get this trigger as their
        // source link.
        syncPools();
    }

    /**
     * Points every pool back at this trigger, so a used-up consumable pool can find what to
     * consume.
     */
    public void syncPools() {
        for (Pool pool : getPools()) {
            pool.setSourceLink(this);
        }
    }

    /**
     * One line per pool, e.g. "Ki 3/5 Per Day, Smite (At Will)".
     */
    public String getPoolDescription() {
        // With no pools the stream is empty and the result is "".
        return getPools().stream().map(Pool::describe).collect(Collectors.joining(", "));
    }

    /**
     * Same name and source, ignoring case, and the same type.
     */
    public boolean sameNameAndSourceType(FeatureTrigger other) {
        // A null name on this side never matches, not even another null name.
        if (other == null || name == null || !name.equalsIgnoreCase(other.getName())) {
            return false;
        }
        // Two null sources match, but a null source never matches a non-null one; "Core" and
        // "core" match.
        if (source == null ? other.getSource() != null : !source.equalsIgnoreCase(other.getSource())) {
            return false;
        }
        // Types are compared with Objects.equals, so two null types count as the same.
        return Objects.equals(getType(), other.getType());
    }

    @Override
    public boolean same(LibraryObject other) {
        // Compares only other objects, so an object is never reported as the same as itself.
        return other instanceof FeatureTrigger && other != this && sameNameAndSourceType((FeatureTrigger) other);
    }

    /**
     * Copies the library's common data from 'trigger': tab, product, group, description and the
     * pools. A pool with the same template name takes the library definition and keeps its
     * charges; pools new to this trigger are copied in. Subclasses copy their own fields.
     */
    public void syncPropertiesFrom(FeatureTrigger trigger) {
        setTab(trigger.getTab());
        setProduct(trigger.getProduct());
        setGroup(trigger.getGroup());
        setDescription(trigger.getDescription());
        // The encrypted flag is copied as well, alongside the listed fields.
        setEncrypted(trigger.isEncrypted());

        List<Pool> synced = new ArrayList<>();
        // The library's pools drive the result: an own pool whose template name appears in none of
        // them is left out of the new list.
        for (Pool libPool : trigger.getPools()) {
            Pool own = null;
            for (Pool pool : getPools()) {
                // Objects.equals lets two null template names match, and the first own pool found
                // wins.
                if (Objects.equals(pool.getTemplateName(), libPool.getTemplateName())) {
                    own = pool;
                    break;
                }
            }
            if (own == null) {
                // A deep copy, so later charge changes on this trigger leave the library pool
                // untouched. Its id is cleared, so the copy carries no id of the library pool.
                own = ObjectLibrary.deepCloneUsingSerialization(libPool);
                own.setId(null);
            } else {
                own.syncProperties(libPool);
            }
            synced.add(own);
        }
        // Replaces the list in one step and, through syncPools, points every kept or copied pool
        // at this trigger.
        setPools(synced);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        FeatureTrigger that = (FeatureTrigger) o;
        // Product is compared here but not hashed; equal objects still get equal hashes because
        // hashCode uses a subset of these fields.
        return level == that.level
                && Objects.equals(name, that.name)
                && Objects.equals(source, that.source)
                && Objects.equals(product, that.product);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        // The byte level widens to int, so a negative level lowers the hash.
        result = 31 * result + level;
        return result;
    }

    @Override
    public String toString() {
        // Null when no name has been set.
        return name;
    }
}
