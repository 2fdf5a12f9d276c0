/*
 * Models a game trait as a FeatureTrigger extended with short and long descriptions, use counts, a
 * use type and an attached SpecialAbility. The three argument-taking constructors reject a name
 * holding any RESERVED character before setting fields. The name-only and name/level/source forms
 * then call init, which fills unset fields with defaults and derives a lookup key through makeKey.
 * The long description is held both as a String and as UTF-16 bytes, and the getter prefers the
 * bytes when they are present. compareTo orders traits by level, source and name, while equals and
 * hashCode combine the inherited check with the key, action, descriptions and maximum uses.
 */
package com.calsatro.d20.common.game.trait;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.creature.SpecialAbility;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The 'Trait' encompasses many traditional "D20" data concepts, abilities,
 * special attacks, and feats.
 **/
public class GenericTrait extends FeatureTrigger implements Serializable, Comparable {
    /**
     * Characters a trait name may not contain; the constructors scan them in this order and report
     * the first one found in the name.
     */
    public static final char[] RESERVED = new char[]{'~', ';'};
    public static final String DELIMITER = "|";
    public static final String FEATURES = "Features";
    public static final String TRAITS = "Traits";
    /**
     * NIL marks an unset use count, NONE doubles as a zero length or level and as the USE_TEXT
     * index for "-", and NA indexes "N/A".
     */
    public static final byte NIL = -1;
    public static final byte NONE = 0;
    public static final byte NA = 1;
    public static final String[] USE_TEXT = new String[]{
            "-",
            "N/A"
    };
    public static final String TYPE_TRAIT = "Trait";
    private static final long serialVersionUID = 2558783513652509811L;
    /**
     * Set only by makeKey, so it stays null for a trait built with the full constructor until
     * makeKey or init runs.
     */
    public String _key;
    public SpecialAbility _action;
    public String _longDesc;
    public String _shortDesc;
    public byte[] _longDescByteArray;  // will be utf-16 data
    /**
     * A count at or below NIL means unset; the getters report such a value as 0.
     */
    public byte _availableUses;
    public byte _maxUses;
    public String _useType;

    public GenericTrait() {
    }

    /**
     * The uses array must hold at least two entries, available then maximum; a null array leaves
     * both at 0. init is not called, so _action may stay null and no key is built, while a null
     * useType, shortDesc or longDesc falls back to "-" or an empty string.
     */
    public GenericTrait(SpecialAbility action, byte level, String source, String name, byte[] uses, String useType, String shortDesc, String longDesc) throws TraitMalformedException {
        // A null name fails here with a NullPointerException from indexOf, before any field is
        // assigned.
        for (int i = 0; i < RESERVED.length; i++) {
            if (name.indexOf(RESERVED[i]) != -1) {
                throw new TraitMalformedException(name, RESERVED[i]);
            }
        }

        this._action = action;
        this.level = level;
        this.level = level;
        this.source = source;
        this.tab = source;
        this.name = name;
        if (null != uses) {
            this._availableUses = uses[0];
            this._maxUses = uses[1];
        }
        if (null == _useType) {
            if (null == useType) {
                this._useType = USE_TEXT[NONE];
            } else {
                this._useType = useType;
            }
        }
        if (null == _shortDesc) {
            if (null == shortDesc) {
                this._shortDesc = "";
            } else {
                this._shortDesc = shortDesc;
            }
        }
        if (null == _longDesc) {
            if (null == longDesc) {
                this._longDesc = "";
            } else {
                this._longDesc = longDesc;
            }
        }
    }

    /**
     * init supplies the remaining defaults, for example "Custom" when source is null, and builds
     * the key: level 3, "Power Attack" and "Core" give "3power attackcore".
     */
    public GenericTrait(String name, byte level, String source) throws TraitMalformedException {
        for (int i = 0; i < RESERVED.length; i++) {
            if (name.indexOf(RESERVED[i]) != -1) {
                throw new TraitMalformedException(name, RESERVED[i]);
            }
        }

        this._action = null;
        this.name = name;
        this.level = level;
        this.level = level;
        this.source = source;
        this.init();
    }

    public GenericTrait(String name) throws TraitMalformedException {
        for (int i = 0; i < RESERVED.length; i++) {
            if (name.indexOf(RESERVED[i]) != -1) {
                throw new TraitMalformedException(name, RESERVED[i]);
            }
        }

        this._action = null;
        this.name = name;
        this.init();
    }

    /**
     * Sorts the entries by value and copies them into a LinkedHashMap, so the result iterates in
     * ascending value order. Collections.sort is stable, so entries with equal values keep the
     * input map's order. For example, {a=3, b=1, c=2} comes back as b, c, a.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return o1.getValue()
                        .compareTo(o2.getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Joins the decimal level, the lowercased name and the lowercased source (empty when null)
     * with no separator, stores the result on the trait and returns it. For example, level 2,
     * "Cleave" and "Core" give "2cleavecore".
     */
    public static String makeKey(GenericTrait t) {
        String key = "";
        key += t.getLevel();
        key += t.getName().toLowerCase();
        key += t.getSource() != null ? t.getSource().toLowerCase() : "";
        t.setKey(key);
        return key;
    }

    @Override
    public void syncPropertiesFrom(FeatureTrigger trigger) {
        super.syncPropertiesFrom(trigger);

        // Only trait-specific text and level are copied. setLongDescription ignores null, so a
        // source trait with a null long description leaves this one unchanged.
        if (trigger instanceof GenericTrait) {
            GenericTrait trait = (GenericTrait) trigger;
            setLongDescription(trait.getLongDescription());
            setLevel(trait.getLevel());
            setShortDescription(trait.getShortDescription());
        }

        // Marks the trait synchronized whether or not the trigger was a GenericTrait.
        setSynchronized();
    }

    /**
     * Fills only the fields that are still null, so values already set survive a repeat call. The
     * key is recomputed at the end from the current level, name and source.
     */
    public void init() {
        if (null == _action) {
            _action = new SpecialAbility();
        }
        if (null == name) {
            name = "Name";
        }
        if (level == NONE) {
            level = NONE;
        }
        if (null == source) {
            source = "Custom";
        }
        if (null == _shortDesc) {
            _shortDesc = "";
        }
        if (null == _longDesc) {
            _longDesc = "";
        }
        if (null == _useType) {
            _useType = USE_TEXT[NONE];
        }

        // Any negative count collapses to NIL, so -5 becomes -1 and the getters then report 0.
        if (_availableUses <= NIL) {
            _availableUses = NIL;
        }
        if (_maxUses <= NIL) {
            _maxUses = NIL;
        }

        makeKey(this);
    }

    public String getShortDescription() {
        return _shortDesc;
    }

    public void setShortDescription(String s) {
        _shortDesc = s;
    }

    public String getLongDescription() {
        // Bytes win over _longDesc whenever the array is non-empty, so the two must be kept in
        // step through setLongDescription.
        if (_longDescByteArray != null && _longDescByteArray.length > NONE) {
            return new String(_longDescByteArray, StandardCharsets.UTF_16);
        }
        return _longDesc;
    }

    public void setLongDescription(String s) {
        // Updates both the String and its UTF-16 bytes, so getLongDescription returns the same
        // text either way.
        if (s != null) {
            _longDesc = s;
            setLongDescriptionByteArray(_longDesc.getBytes(StandardCharsets.UTF_16));
        }
    }

    public byte[] getLongDescriptionByteArray() {
        // Creates an empty array on first access so callers never receive null.
        if (_longDescByteArray == null) {
            _longDescByteArray = new byte[NONE];
        }
        return _longDescByteArray;
    }

    public void setLongDescriptionByteArray(byte[] a) {
        if (_longDescByteArray == null) {
            _longDescByteArray = new byte[NONE];
        }
        _longDescByteArray = a;
    }

    public SpecialAbility getAction() {
        return _action;
    }

    public void setAction(SpecialAbility a) {
        _action = a;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public byte getMaxUses() {
        if (_maxUses <= NIL) {
            return NONE;
        }
        return _maxUses;
    }

    public void setMaxUses(byte _maxUses) {
        this._maxUses = _maxUses;
    }

    public byte getAvailableUses() {
        if (_availableUses <= NIL) {
            return NONE;
        }
        return _availableUses;
    }

    public void setAvailableUses(byte _availableUses) {
        this._availableUses = _availableUses;
    }

    /**
     * A null or "none" (any case) use type gives "-", and "at will" in any case returns the type
     * alone. Otherwise the raw counts are used, so available 2, maximum 3 and "per day" give "2/3
     * per day", and an unset count prints as -1.
     */
    public String getUses() {
        if (null == _useType || _useType.equalsIgnoreCase("none")) {
            return USE_TEXT[NONE];
        } else {
            String avail = "";
            String max = "";
            String type = "";

            avail = String.valueOf(_availableUses);

            max = String.valueOf(_maxUses);

            type = _useType;

            // If "At Will" then use this is endless
            if (type.toLowerCase().equals("at will".toLowerCase())) {
                return type;
            }

            return "" + avail + "/" + max + " " + type;
        }
    }

    public void setUses(byte[] uses) {
        // The array needs at least two entries, or an ArrayIndexOutOfBoundsException is thrown.
        setUses(uses[0], uses[1]);
    }

    public void setUses(byte available, byte maximum) {
        _availableUses = available;
        _maxUses = maximum;
    }

    public String getUseType() {
        return _useType;
    }

    public void setUseType(String useType) {
        _useType = useType;
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }

    /**
     * Levels are bytes widened to int, so the difference cannot overflow: level 1 against level 3
     * returns -2. The source comparison is skipped when both traits hold the same String
     * reference. Any non-trait argument compares as equal.
     */
    @Override
    public int compareTo(final Object o) {
        if (o instanceof GenericTrait) {
            GenericTrait otherTrait = (GenericTrait) o;

            if (level != otherTrait.level) {
                return level - otherTrait.level;
            }

            if (source != otherTrait.getSource()) {
                int sourceCompare = source.compareTo(otherTrait.getSource());
                if (sourceCompare != 0) {
                    return sourceCompare;
                }
            }

            return name.compareTo(otherTrait.name);
        } else {
            return 0;
        }
    }

    @Override
    public String getType() {
        return TYPE_TRAIT;
    }

    /**
     * Checks for ANY attribute of the Trait, prioritize them, compare them
     */
    public boolean greaterThan(final Object o) {
        // The same object and any non-trait argument both give false.
        if (this == o) {
            return false;
        }

        if (!(o instanceof GenericTrait)) {
            return false;
        }
        GenericTrait trait = (GenericTrait) o;

        // The first check that favours this trait decides, and a check favouring the other trait
        // does not stop the scan. For example, level 1 with source "Core" beats level 2 with
        // source "X" because the source is longer.
        if (level > trait.level) {
            return true;
        }
        if (null != source && source.length() > trait.getSource().length()) {
            return true;
        }
        if (null != name && name.length() > trait.getName().length()) {
            return true;
        }
        if (null != _shortDesc && _shortDesc.length() > trait.getShortDescription().length()) {
            return true;
        }
        if (null != _longDesc && _longDesc.length() > trait.getLongDescription().length()) {
            return true;
        }
        return false;
    }

    /**
     * Requires the same runtime class and base equality, then compares maximum uses, key, action
     * and both descriptions. Available uses, use type and the byte array are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GenericTrait that = (GenericTrait) o;

        if (_maxUses != that._maxUses) return false;
        if (_key != null ? !_key.equals(that._key) : that._key != null) return false;
        if (_action != null ? !_action.equals(that._action) : that._action != null) return false;
        if (_longDesc != null ? !_longDesc.equals(that._longDesc) : that._longDesc != null) return false;
        return _shortDesc != null ? _shortDesc.equals(that._shortDesc) : that._shortDesc == null;
    }

    /**
     * Mixes the same fields as equals with the usual multiply-by-31 step, so equal traits hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_key != null ? _key.hashCode() : 0);
        result = 31 * result + (_action != null ? _action.hashCode() : 0);
        result = 31 * result + (_longDesc != null ? _longDesc.hashCode() : 0);
        result = 31 * result + (_shortDesc != null ? _shortDesc.hashCode() : 0);
        result = 31 * result + (int) _maxUses;
        return result;
    }

    /**
     * Copies this trait through ObjectLibrary.deepCloneUsingSerialization and gives the copy a new
     * random UUID string as its id.
     */
    public GenericTrait makeCopy() {
        GenericTrait copy = ObjectLibrary.deepCloneUsingSerialization(this);
        copy.setId(UUID.randomUUID().toString());
        return copy;
    }

    /**
     * Orders traits by name alone, ignoring case, unlike compareTo, which puts level and source
     * first.
     */
    public static class ByNameComparator implements Comparator<GenericTrait> {
        @Override
        public int compare(GenericTrait o1, GenericTrait o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }
}
