/*
 * Describes one spell effect: its name, a duration with a mode, saving-throw details, a
 * spell-resistance roll, effect modifiers and a record of each creature's save result. The
 * duration-mode markers and the conversions to rounds and text come from the Rules singleton
 * through string-keyed lookups, so the shared markers are filled in only after a template has been
 * constructed. accessDurationInRounds feeds formatDuration, and formatSave combines the save DC,
 * the save name from Rules and the result text. Save results are kept per creature id with
 * assignSave and read back with getSave.
 */
package com.calsatro.d20.common.game.spell;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.effect.EffectModifiers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class SpellEffectTemplate
        implements Serializable {
    private static final long serialVersionUID = 8843550364063721984L;

    /**
     * Static and shared by every instance. Each constructor call reloads both markers from Rules,
     * and the duration mode is compared to them with equals, not by reference. Being static, they
     * are not written out when an instance is serialized.
     */
    private static String INSTANT = "";

    private static String INFINITE = "";

    /**
     * Sentinel for "no duration". accessDurationInRounds checks it before the mode, so -1 is
     * returned even when the mode is infinite.
     */
    public static final int NO_DURATION = -1;

    public static final int NO_SAVE = -1;
    private String _name;
    private int _duration;
    /**
     * Holds one of the Rules duration markers, or another unit string that
     * Rules.Duration.convertToRounds accepts.
     */
    public String _durationMode;
    private int _saveDC;
    private byte _saveType;
    private String _saveResult;
    private short _spellResistanceRoll;
    private EffectModifiers _effectModifiers;
    /**
     * Maps a creature id to the save result recorded for it. The no-arg constructor leaves this
     * null, so assignSave and getSave create it or guard against it.
     */
    private Map<Long, Integer> _saveMap;

    public SpellEffectTemplate(String name, int duration, int saveDC, byte saveType, String saveResult, EffectModifiers modifiers) {
        this._name = name;
        // If the Rules lookup throws, the trace is printed and the static markers keep whatever
        // values they held before.
        try {
            INSTANT = ((String) Rules.getInstance().getFieldValue("Rules.Duration.INSTANT"));
            INFINITE = ((String) Rules.getInstance().getFieldValue("Rules.Duration.INFINITE"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only NO_DURATION or a value of 1 or more is accepted, so 0 or -5 throws, while -1
        // passes.
        if ((duration != NO_DURATION) && (duration < 1)) {
            throw new IllegalArgumentException("Duration must start > 0");
        }
        this._duration = duration;
        // Every new template starts as instant whatever duration it was given. Callers switch the
        // mode afterwards, as buildNamedInfinite does.
        this._durationMode = INSTANT;

        this._saveDC = saveDC;
        this._saveType = saveType;
        this._saveResult = saveResult;
        this._saveMap = new HashMap();

        this._effectModifiers = modifiers;
    }

    /**
     * Placeholder template: no duration, NO_SAVE so hasSavingThrow is false, save type 0 and "?"
     * for the name and result.
     */
    public static SpellEffectTemplate buildDefault() {
        byte save = 0;
        return new SpellEffectTemplate("?", NO_DURATION, NO_SAVE, save, "?", new EffectModifiers());
    }

    /**
     * The dc goes into the save-type byte and into the result text, while saveDC is NO_SAVE. The
     * byte cast keeps the low 8 bits, so dc 20 stays 20. Duration 1 passes the constructor check,
     * then the mode is set to infinite, so accessDurationInRounds returns Integer.MAX_VALUE.
     */
    public static SpellEffectTemplate buildNamedInfinite(String name, int dc) {
        String skillResult = "" + dc;
        byte skillCheck = (byte)dc;
        SpellEffectTemplate template = new SpellEffectTemplate(name, 1, NO_SAVE, skillCheck, skillResult, new EffectModifiers());
        template.setDurationMode(INFINITE);
        return template;
    }

    public String getName() {
        return this._name;
    }

    /**
     * True for any mode other than the two Rules markers, for example a unit string that Rules
     * converts to rounds.
     */
    public boolean hasDuration() {
        return (!isInstant()) && (!isInfinite());
    }

    public int getDuration() {
        return this._duration;
    }

    public boolean isInstant() {
        return INSTANT.equals(this._durationMode);
    }

    public boolean isInfinite() {
        return INFINITE.equals(this._durationMode);
    }

    /**
     * Order matters: NO_DURATION wins, then infinite maps to Integer.MAX_VALUE, and only then is
     * Rules asked to convert the duration in its unit. For example, duration 3 with a unit mode
     * yields whatever Rules returns for those arguments. A failed call prints the trace and
     * returns NO_DURATION.
     */
    public int accessDurationInRounds() {
        if (this._duration == NO_DURATION) {
            return NO_DURATION;
        }
        if (INFINITE.equals(this._durationMode)) {
            return Integer.MAX_VALUE;
        }
        try {
            return ((Integer) Rules.getInstance().invokeMethod("Rules.Duration.convertToRounds", new Object[] { Integer.valueOf(this._duration), this._durationMode })).intValue();
        } catch (Exception ex) {
            ex.printStackTrace();
            return NO_DURATION;
        }
    }

    public boolean hasSavingThrow() {
        return this._saveDC != NO_SAVE;
    }

    public int getSaveDC() {
        return this._saveDC;
    }

    public byte getSaveType() {
        return this._saveType;
    }

    public String getSaveResult() {
        return this._saveResult;
    }

    public EffectModifiers getEffectModifiers() {
        return this._effectModifiers;
    }

    public short getSpellResistanceRoll() {
        return this._spellResistanceRoll;
    }

    public void setEffectModifiers(EffectModifiers modifiers) {
        this._effectModifiers = modifiers;
    }

    public void setDuration(int duration) {
        this._duration = duration;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setSaveDC(int s) {
        this._saveDC = s;
    }

    public void setSaveResult(String s) {
        this._saveResult = s;
    }

    public void setSaveType(byte s) {
        this._saveType = s;
    }

    public void setSpellResistanceRoll(short s) {
        this._spellResistanceRoll = s;
    }

    public SpellEffectTemplate() {
    }

    public String getDurationMode() {
        return this._durationMode;
    }

    public void setDurationMode(String durationMode) {
        this._durationMode = durationMode;
    }

    /**
     * A second call for the same id replaces the earlier result.
     */
    public void assignSave(long uin, int result) {
        if (this._saveMap == null) {
            this._saveMap = new HashMap();
        }
        this._saveMap.put(Long.valueOf(uin), Integer.valueOf(result));
    }

    public int getSave(long uin) {
        if ((this._saveMap == null) || (!this._saveMap.containsKey(Long.valueOf(uin)))) {
            // no save recorded for this creature
            return -127;
        }
        return this._saveMap.get(Long.valueOf(uin)).intValue();
    }

    /**
     * Passes the value from accessDurationInRounds, including -1 or Integer.MAX_VALUE, to Rules
     * for text. If the call throws, the result is an empty string.
     */
    public String formatDuration() {
        String format = "";
        try {
            format = (String)Rules.getInstance().invokeMethod("Rules.Duration.formatRounds", new Object[] { Integer.valueOf(accessDurationInRounds()) });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return format;
    }

    /**
     * Builds "DC <dc> <save name> <result>", for example "DC 15 " followed by the Rules name for
     * the type and then the result. When the name lookup fails, the name part is empty but the
     * separating spaces remain.
     */
    public String formatSave() {
        String name = "";
        try {
            name = (String)Rules.getInstance().invokeMethod("Rules.Save.getName", new Object[] { Byte.valueOf(this._saveType) });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        StringBuffer msg = new StringBuffer("DC ");
        msg.append(this._saveDC).append(' ').append(name);
        msg.append(' ').append(this._saveResult);
        return msg.toString();
    }
}
