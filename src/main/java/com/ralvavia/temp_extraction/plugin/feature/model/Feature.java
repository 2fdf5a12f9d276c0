/*
 * Identifies a feature by its name, type string, byte level and cost, with optional tags. Name
 * comparison ignores case everywhere, so the equality checks and the hash all treat "Dodge" and
 * "DODGE" as the same name. Three comparisons with different strictness are offered: equals also
 * checks cost, compareNameLevelType ignores cost, and same ignores both level and cost.
 */
package com.ralvavia.temp_extraction.plugin.feature.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Feature implements Serializable {


    private static final long serialVersionUID = 304676372198013111L;

    protected String name = "feature";

    public static final String TYPE = "Feature";
    protected String featureType = TYPE;

    /**
     * A byte, so levels range from -128 to 127; setLevel takes a byte to match.
     */
    protected byte level = 0;

    private int cost = 0;

    private ArrayList<String> tags = new ArrayList<>();

    public Feature(final String name) {
        this.name = name;
    }

    public Feature() {
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(final int cost) {
        this.cost = cost;
    }

    /**
     * Matches on level, type and case-insensitive name, ignoring cost and tags; featureType must
     * be non-null on this object.
     */
    public boolean compareNameLevelType(final Feature feature) {
        if (this == feature) return true;
        if (this.level != feature.level) return false;
        if (!this.featureType.equals(feature.featureType)) return false;
        //noinspection RedundantIfStatement
        if (this.name != null ? !this.name.equalsIgnoreCase(feature.name) : feature.name != null) return false;

        return true;
    }

    /**
     * Matches only on type and case-insensitive name, so two features at different levels still
     * count as the same feature.
     */
    public boolean same(final Feature feature) {
        if (this == feature) return false;
        if (!this.featureType.equals(feature.featureType)) return false;
        //noinspection RedundantIfStatement
        if (this.name != null ? !this.name.equalsIgnoreCase(feature.name) : feature.name != null) return false;

        return true;
    }

    /**
     * Cost takes part here, so two features that differ only in cost pass compareNameLevelType but
     * are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Feature)) return false;

        Feature feature = (Feature) o;

        if (this.level != feature.level) return false;
        if (cost != feature.cost) return false;
        if (!this.featureType.equals(feature.featureType)) return false;
        //noinspection RedundantIfStatement
        if (this.name != null ? !this.name.equalsIgnoreCase(feature.name) : feature.name != null) return false;

        return true;
    }

    /**
     * Hashes the name case-insensitively so that names equal under equalsIgnoreCase give the same
     * hash, keeping hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = name != null ? caseInsensitiveHash(name) : 0;
        result = 31 * result + (featureType != null ? featureType.hashCode() : 0);
        result = 31 * result + (int) this.level;
        result = 31 * result + cost;
        return result;
    }

    /**
     * Folds each character through upper then lower case, the same per-character mapping
     * equalsIgnoreCase uses, then applies the usual 31-based String hash; "Dodge" and "DODGE" both
     * hash like "dodge".
     */
    private static int caseInsensitiveHash(final String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    public byte getLevel() {
        return this.level;
    }

    public void setLevel(final byte level) {
        this.level = level;
    }

    public String getFeatureType() {
        return this.featureType;
    }


    public void setFeatureType(final String type) {
        this.featureType = type;
    }

    public String getFeatureName() {
        return this.name;
    }

    public void setFeatureName(final String name) {
        this.name = name;
    }

    /**
     * Returns the bare name, which may be null if setFeatureName(null) was called.
     */
    @Override
    public String toString() {
        return this.name;
    }

}
