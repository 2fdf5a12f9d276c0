/*
 * Wraps a Feature with library metadata: group, source, usage, descriptions, effects and granted
 * attacks. The LibraryObject identity methods getType, getName, getLevel and setName all read or
 * write the wrapped Feature, so feature must be set before they are used. The short description
 * and log entry are each stored twice, as a String and as a UTF-16 byte array kept in step by the
 * setters. The getters rebuild the string from the bytes when the bytes are present.
 * getShortDescription additionally strips HTML markup with Jsoup, so callers get plain text.
 */
package com.ralvavia.temp_extraction.plugin.feature.model;

import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.util.CryptUtil;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class FeatureBehavior extends LibraryObject implements Serializable, CryptUtil.Encryptable {


    private static final long serialVersionUID = 1623300985658810394L;
    private String group;
    private String source;
    private Feature feature;

    private FeatureUsage featureUsage;
    private String shortDescription;

    /**
     * UTF-16 copy of shortDescription; when non-empty it takes precedence over the String field on
     * read.
     */
    private byte[] shortDescriptionByteArray;

    private String logEntry;

    private byte[] logEntryByteArray;

    /**
     * Excluded from Jackson serialization, so effects are not written to or read from JSON with
     * this object.
     */
    @JsonIgnore
    private List<FeatureEffect> featureEffects = new ArrayList<>();

    private List<CreatureAttack> attacks = new ArrayList<>();

    /**
     * Requires the exact same class and superclass equality; feature and featureUsage are
     * dereferenced without null checks, so both must be set on this object.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final FeatureBehavior that = (FeatureBehavior) o;

        if (this.group != null ? !this.group.equals(that.group) : that.group != null) return false;
        if (this.source != null ? !this.source.equals(that.source) : that.source != null) return false;
        if (!this.feature.equals(that.feature)) return false;
        if (!this.featureUsage.equals(that.featureUsage)) return false;
        if (this.shortDescription != null ? !this.shortDescription.equals(that.shortDescription) : that.shortDescription != null)
            return false;
        if (this.logEntry != null ? !this.logEntry.equals(that.logEntry) : that.logEntry != null) return false;
        if (this.featureEffects != null ? !this.featureEffects.equals(that.featureEffects) : that.featureEffects != null)
            return false;
        //noinspection RedundantIfStatement
        if (this.attacks != null ? !this.attacks.equals(that.attacks) : that.attacks != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (this.group != null ? this.group.hashCode() : 0);
        result = 31 * result + (this.source != null ? this.source.hashCode() : 0);
        result = 31 * result + this.feature.hashCode();
        result = 31 * result + this.featureUsage.hashCode();
        result = 31 * result + (this.shortDescription != null ? this.shortDescription.hashCode() : 0);
        result = 31 * result + (this.logEntry != null ? this.logEntry.hashCode() : 0);
        result = 31 * result + (this.featureEffects != null ? this.featureEffects.hashCode() : 0);
        result = 31 * result + (this.attacks != null ? this.attacks.hashCode() : 0);
        return result;
    }

    /**
     * Defers to Feature.same, so behaviors match by feature type and case-insensitive name
     * regardless of level; any other LibraryObject type never matches.
     */
    @Override
    public boolean same(final LibraryObject object) {
        if (object instanceof FeatureBehavior) {
            return this.feature.same(((FeatureBehavior) object).getFeature());
        }
        return false;
    }

    /**
     * Rebuilds logEntry from the UTF-16 bytes when they are non-empty, overwriting the cached
     * String, otherwise returns the field as stored.
     */
    public String getLogEntry() {
        if (this.logEntryByteArray != null && this.logEntryByteArray.length > 0) {
            this.logEntry = new String(logEntryByteArray, StandardCharsets.UTF_16);
        }
        return this.logEntry;
    }

    /**
     * Keeps the byte array in step with the string; null clears both so a later read returns null.
     */
    public void setLogEntry(final String logEntry) {
        this.logEntry = logEntry;
        if (this.logEntry != null) {
            this.logEntryByteArray = this.logEntry.getBytes(StandardCharsets.UTF_16);
        } else {
            this.logEntryByteArray = null;
        }

    }

    public List<CreatureAttack> getAttacks() {
        return this.attacks;
    }

    public void setAttacks(final List<CreatureAttack> attacks) {
        this.attacks = attacks;
    }

    /**
     * After refreshing from the bytes, parses the text as HTML and returns only its text content,
     * e.g. "<b>Fast</b> move" becomes "Fast move"; a null description returns null.
     */
    public String getShortDescription() {
        if (this.shortDescriptionByteArray != null && this.shortDescriptionByteArray.length > 0) {
            this.shortDescription = new String(shortDescriptionByteArray, StandardCharsets.UTF_16);
        }
        return this.shortDescription == null ? null : Jsoup.parse(this.shortDescription).text();
    }

    public void setShortDescription(final String shortDescription) {
        this.shortDescription = shortDescription;
        if (this.shortDescription != null) {
            this.shortDescriptionByteArray = this.shortDescription.getBytes(StandardCharsets.UTF_16);
        } else {
            this.shortDescriptionByteArray = null;
        }

    }

    /**
     * Returns "" with no attacks, otherwise e.g. "grants attack: Bite, Claw" listing attack names
     * in list order.
     */
    public String getAttacksDescription() {
        if (this.attacks.isEmpty()) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        builder.append("grants attack: ");
        String separator = "";
        // The separator is empty for the first name and ", " afterwards, so no leading or trailing
        // comma appears.
        for (final CreatureAttack attack : this.attacks) {
            builder.append(separator + attack.getName());
            separator = ", ";
        }
        return builder.toString();
    }

    public List<FeatureEffect> getFeatureEffects() {
        return this.featureEffects;
    }

    public void setFeatureEffects(final List<FeatureEffect> featureEffects) {
        this.featureEffects = featureEffects;
    }

    public FeatureUsage getFeatureUsage() {
        return this.featureUsage;
    }

    public void setFeatureUsage(final FeatureUsage featureUsage) {
        this.featureUsage = featureUsage;
    }

    public String getGroup() {
        return this.group;
    }

    public void setGroup(final String group) {
        this.group = group;
    }

    public Feature getFeature() {
        return this.feature;
    }

    public void setFeature(final Feature feature) {
        this.feature = feature;
    }

    /**
     * Widens the feature's byte level to int.
     */
    @Override
    public String getType() {
        return this.feature.getFeatureType();
    }

    @Override
    public String getName() {
        return this.feature.getFeatureName();
    }

    @Override
    public int getLevel() {
        return this.feature.getLevel();
    }

    @Override
    public void setName(final String name) {
        this.feature.setFeatureName(name);
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(final String source) {
        this.source = source;
    }
}
