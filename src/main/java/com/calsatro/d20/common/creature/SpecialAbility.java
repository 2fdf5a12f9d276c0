/*
 * Models a creature ability that has either unlimited uses or a counted number of uses, and
 * carries a spell effect template that describes what the ability does. The use mode holds one of
 * the Uses codes. Every mode other than AT_WILL counts down the remaining uses in use(), and
 * reset() restores them from the total. Display helpers build the name with a remaining/total
 * suffix, and toFullDescription appends duration, save and modifier text taken from the effect.
 * Abilities sort by name, ignoring case.
 */
package com.calsatro.d20.common.creature;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.effect.EffectModifiersFormatter;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.game.spell.SpellEffectTemplate;

import java.io.Serializable;

public final class SpecialAbility extends FeatureTrigger implements Comparable,
        Serializable {

    private static final long serialVersionUID = 7538124383129857837L;

    public static final String SPONTANEOUS_ABILITY = "spontaneous ability";

    public static final String TYPE_SPECIAL_ABILITY = "Special Ability";

    private SpellEffectTemplate _effect;
    /**
     * Counters and mode codes are shorts; the modes hold the byte constants of Uses and Targets,
     * which are widened when compared.
     */
    private short _usesRemain, _usesTotal, _useMode, _targetMode;

    /**
     * Use-mode codes; NAMES is indexed by these values, so a new mode needs a name at the same
     * position.
     */
    public static class Uses {

        public static final byte AT_WILL = 0;
        public static final byte PER_DAY = 1;
        public static final byte PER_INIT = 2;
        public static final byte CHARGE = 3;
        public static final byte RECHARGE = 4;

        public static final String NAMES[] = { "At Will", "Per Day", "Per Init", "Charge", "Recharge", };
    }

    public static class Targets {

        public static final byte NONE = 0;
        public static final byte SELF = 1;
        public static final byte MANUAL = 2;
        public static final byte TEMPLATE = 3;
    }

    public SpecialAbility() {
        this("New Ability");
    }

    /**
     * A new ability starts at will with one use of one and a default effect; because the mode is
     * AT_WILL, the counters have no effect until the mode changes.
     */
    public SpecialAbility(String name) {
        super();
        this.setName(name);
        this.setSource(TYPE_SPECIAL_ABILITY);
        this._effect = SpellEffectTemplate.buildDefault();
        this._usesRemain = 1;
        this._usesTotal = 1;
        this._useMode = 0;
        this._targetMode = 0;
    }

    /**
     * The name comes from the spell, but the effect stays the default template built by the
     * delegated constructor, not one taken from the spell.
     */
    public SpecialAbility(SpellBeingCast spell) {
        this(spell.accessSpell().accessName());
        this.setSource(TYPE_SPECIAL_ABILITY);
    }

    /**
     * AT_WILL is always usable; other modes need a positive remaining count, so a per-day ability
     * at 0/3 returns false.
     */
    public boolean hasUseLeft() {
        return _useMode == Uses.AT_WILL || _usesRemain > 0;
    }

    public void use() {
        if (_useMode == Uses.AT_WILL) {
            return;
        }

        // There is no lower bound: calling use() at zero leaves -1, and hasUseLeft then stays
        // false.
        _usesRemain--;
    }

    public void reset() {
        _usesRemain = _usesTotal;
    }

    public SpellEffectTemplate getEffect() {
        return _effect;
    }

    @Override
    public String getType() {
        return TYPE_SPECIAL_ABILITY;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getLevel() {
        return level;
    }

    public short getTargetMode() {
        return _targetMode;
    }

    public short getUseMode() {
        return _useMode;
    }

    public short getUsesRemain() {
        return _usesRemain;
    }

    public short getUsesTotal() {
        return _usesTotal;
    }

    public void setEffect(SpellEffectTemplate effect) {
        _effect = effect;
    }

    /**
     * A null name is stored as "?", so the name set here is never null for compareTo or toString.
     */
    @Override
    public void setName(String name) {
        this.name = name;

        if (null == name) {
            this.name = "?";
        }
    }

    @Override
    public void syncPropertiesFrom(FeatureTrigger trigger) {
        super.syncPropertiesFrom(trigger);
    }

    public void setTargetMode(short targetMode) {
        _targetMode = targetMode;
    }

    public void setUseMode(short useMode) {
        _useMode = useMode;
    }

    public void setUsesRemain(short usesRemain) {
        _usesRemain = usesRemain;
    }

    public void setUsesTotal(short usesTotal) {
        _usesTotal = usesTotal;
    }

    /**
     * An object that is not a SpecialAbility compares as 0; ability names compare
     * case-insensitively, so "Fly" and "fly" tie.
     */
    public int compareTo(Object o) {
        if (o instanceof SpecialAbility) {
            return this.name.compareToIgnoreCase(((SpecialAbility) o).name);
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer nameBuf = new StringBuffer(this.name);
        // Example: a per-day ability named Smite with 2 of 3 uses left renders as "Smite (2/3)";
        // an at-will ability shows the bare name.
        if (_useMode != Uses.AT_WILL) {
            nameBuf.append(" (").append(formatUses()).append(')');
        }
        return new String(nameBuf);
    }

    public String formatUses() {
        if (_useMode == Uses.AT_WILL) {
            // Infinity sign for at-will abilities.
            return "\u221E";
        }

        StringBuffer buf = new StringBuffer();
        buf.append(_usesRemain);
        buf.append('/');
        buf.append(_usesTotal);
        return buf.toString();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when the mode is outside 0..4.
     */
    public String formatUseMode() {
        return Uses.NAMES[this._useMode];
    }

    public String formatTooltip() {
        return this.name;

    }

    /**
     * Starts from toString so the uses suffix is included; the effect's duration, save and
     * modifier text follow in that order, with no separators added here.
     */
    public String toFullDescription(AbstractApp<?> app) {
        StringBuilder desc = new StringBuilder(toString());
        desc.append(_effect.formatDuration());
        desc.append(_effect.formatSave());

        EffectModifiersFormatter formatter = new EffectModifiersFormatter(_effect.getEffectModifiers());
        desc.append(formatter.formatEffectModifiers(app));

        return desc.toString();
    }
}
