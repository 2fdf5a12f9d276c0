/*
 * Computes a creature's armor class from a CreatureTemplate and an EffectModifierAC in three
 * forms: normal, touch and flat-footed. Each form has a raw variant, which uses a new
 * EffectModifierAC, and a modified variant, which uses the one given at construction. Every
 * resolve call first runs buildModifiers to refill the per-category fields and then totals them
 * through the "Rules.AC.resolveAC" method of Rules, or sums them directly if that call throws. The
 * access methods return what the latest resolve call left in the fields, so they are meaningful
 * only after one. resolveModifiers computes into locals and leaves the fields untouched.
 */
package com.calsatro.d20.common.rules;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.effect.EffectModifierAC;

import java.util.ArrayList;
import java.util.HashMap;

public class ArmorClassModifiers implements Constants_ArmorClass
{
    private final CreatureTemplate _template;
    private final EffectModifierAC _ACMod;
    private int _base;
    private int _natural;
    private int _armor;
    private int _shield;
    private int _deflect;
    private int _dodge;
    private int _enhance;
    private int _luck;
    private int _noname;
    private int _dex;
    private int _size;
    private HashMap<String, Integer> _acMap;

    /**
     * The base is read from "Rules.AC.BASE_AC" only when "Rules.AC.REQUIRE_BASE_AC" is true. If
     * that flag is false, or if either lookup or cast throws, the base is 10. buildModifiers never
     * recomputes it.
     */
    public ArmorClassModifiers(final CreatureTemplate template, final EffectModifierAC ACMod) {
        _template = template;
        _ACMod = ACMod;
        try {
            if ((Boolean) Rules.getInstance().getFieldValue("Rules.AC.REQUIRE_BASE_AC")) {
                _base = (int) Rules.getInstance().getFieldValue("Rules.AC.BASE_AC");
            } else {
                _base = 10;
            }
        } catch (Exception e) {
            _base = 10;
        }
        // Only the "Base" entry is ever put into this map.
        _acMap = new HashMap<String, Integer>();
        _acMap.put("Base", _base);
    }

    /**
     * Most categories sum three sources: _template.accessAC(i), the matching effect modifier, and
     * entry i of the template modifier array. The indices are 0 natural, 1 armor, 2 shield, 3
     * deflection, 4 unnamed and 5 dodge. Luck comes from the effect alone.
     */
    private void buildModifiers(final EffectModifierAC ACMod) {
        _natural = _template.accessAC(0) + ACMod.getNaturalModifier().getModifier() + _template.getCreatureTemplateModifiers().getACMods()[0];
        _armor = _template.accessAC(1) + ACMod.getArmorModifier().getModifier() + _template.getCreatureTemplateModifiers().getACMods()[1];
        _shield = _template.accessAC(2) + ACMod.getShieldModifier().getModifier() + _template.getCreatureTemplateModifiers().getACMods()[2];
        _deflect = _template.accessAC(3) + ACMod.getDeflectionModifier().getModifier() + _template.getCreatureTemplateModifiers().getACMods()[3];
        _dodge = _template.accessAC(5) + ACMod.getDodgeModifier().getModifier() + _template.getCreatureTemplateModifiers().getACMods()[5];
        _luck = ACMod.getLuckModifier().getModifier();
        _noname = ACMod.getUnnamedModifier().getModifier() + _template.accessACWithMod((byte) 4);
        _noname = _template.accessAC(4) + ACMod.getUnnamedModifier().getModifier() + _template.getCreatureTemplateModifiers().getACMods()[4];
        // The Dexterity ability ID comes from the rules and falls back to 1 if the lookup throws.
        byte DEX = 1;
        try {
            DEX = (Byte) Rules.getInstance().getFieldValue("Rules.Ability.DEX");
        } catch (Exception e) {
            DEX = 1;
        }
        _dex = _template.accessAbilityScoreMod(DEX);
        // A template max-Dex value of zero or below is normalized to -1. A final cap of -1 means
        // the Dex modifier is left uncapped.
        short _maxDexFeatureBonus = _template.getCreatureTemplateModifiers().getMaxDex();
        if (_maxDexFeatureBonus <= 0) {
            _maxDexFeatureBonus = -1;
        }
        final short maxDexBase = _template.getMaxDexBase();
        short maxDexFeatureBonus = _template.getMaxDexFeatureBonus();
        if (_maxDexFeatureBonus != maxDexFeatureBonus) {
            maxDexFeatureBonus = _maxDexFeatureBonus;
        }
        short maxDexBonus = _template.getMaxDexBonus();
        // The stored max-Dex bonus is kept only when it equals base plus feature bonus. Example:
        // base 3, feature 2 and stored 4 give 5 != 4, and because the base is not -1 the cap
        // becomes 5, so a Dex modifier of 7 is cut to 5. With base -1 and feature -1, the sum -2
        // differs from a stored -1, the else branch yields -1, and no cap applies.
        if (maxDexBase + maxDexFeatureBonus != maxDexBonus) {
            if (maxDexBase != -1 || _maxDexFeatureBonus == 0) {
                maxDexBonus = (short) (maxDexBase + Math.max(0, _maxDexFeatureBonus));
            } else {
                maxDexBonus = _maxDexFeatureBonus;
            }
        }
        final short maxDex = maxDexBonus;
        LoggingManager.info(getClass(), "Max Dex is " + maxDex);
        if (maxDex > -1 && _dex > maxDex) {
            _dex = maxDex;
        }
        // If "Rules.AC.getDexBonus" throws, the capped value from above stays in _dex.
        try {
            _dex = (int) Rules.getInstance().invokeMethod("Rules.AC.getDexBonus", _dex, maxDex);
        } catch (Exception e) {
        }
        // If the size lookup throws, the size modifier is 0.
        try {
            _size = (byte) Rules.getInstance().invokeMethod("Rules.Size.getMod", _template.getSize());
        } catch (Exception e) {
            _size = (byte) 0;
        }
    }

    public int accessNatural() {
        return _natural;
    }

    public int accessDex() {
        return _dex;
    }

    public int accessDeflection() {
        return _deflect;
    }

    public int accessDodge() {
        return _dodge;
    }

    public int accessArmor() {
        return _armor;
    }

    public int accessShield() {
        return _shield;
    }

    public int accessSize() {
        return _size;
    }

    public int accessEnhancement() {
        return _enhance;
    }

    public int accessLuck() {
        return _luck;
    }

    public int accessNoname() {
        return _noname;
    }

    /**
     * Returns ten components in the order base, natural, armor, shield, deflection, dodge, luck,
     * unnamed, size, Dex. resolveModifiers uses the same slot order.
     */
    private int[] resolveNormalArray(final EffectModifierAC mod) {
        buildModifiers(mod);
        final int[] array = { _base, _natural, _armor, _shield, _deflect, _dodge, _luck, _noname, _size, _dex };
        return array;
    }

    private int resolveNormal(final EffectModifierAC mod) {
        buildModifiers(mod);
        try {
            // The rules method receives nine components without _base, while the fallback sum adds
            // _base.
            return (int) Rules.getInstance().invokeMethod("Rules.AC.resolveAC", _natural, _armor, _shield, _deflect, _dodge, _luck, _noname, _size,
                    _dex);
        } catch (Exception e) {
            return _base + _natural + _armor + _shield + _deflect + _dodge + _luck + _noname + _size + _dex;
        }
    }

    /**
     * Touch AC leaves out natural, armor and shield, and the total is narrowed to a byte.
     */
    private byte resolveTouch(final EffectModifierAC mod) {
        buildModifiers(mod);
        try {
            return (byte) ((int) Rules.getInstance().invokeMethod("Rules.AC.resolveAC", _deflect, _dodge, _luck, _noname, _size, _dex));
        } catch (Exception e) {
            return (byte) (_base + _deflect + _dodge + _luck + _noname + _size + _dex);
        }
    }

    private int resolveFlat(final EffectModifierAC mod) {
        buildModifiers(mod);
        final ArrayList<String> traits = new ArrayList<String>();
        _template.getTraits().values().forEach(t -> traits.add(t.getName()));
        /**
         * Confirm if creature has any special abilities that would alter its DEX to
         * AC
         */
        boolean retainDex = false;
        // Either trait name, matched ignoring case, keeps both Dex and dodge in the flat-footed
        // total.
        for (final String trait : traits) {
            if (trait.equalsIgnoreCase("uncanny dodge") || trait.equalsIgnoreCase("improved uncanny dodge")) {
                retainDex = true;
            }
        }
        int dex = 0;
        /**
         * If Rules indicate that character loses DEX bonus to AC, do not resolve it in
         * that mod
         **/
        if (retainDex || _dex < 0) {
            dex += _dex;
        }
        int flat = 0;
        try {
            // Dodge is passed as 0 unless a retaining trait was found.
            flat = (int) Rules.getInstance().invokeMethod("Rules.AC.resolveAC", _natural, _armor, _shield, _deflect, retainDex ? _dodge : 0, _luck,
                    _noname, _size, dex);
        } catch (Exception e) {
            flat = _base + _natural + _armor + _shield + _deflect + _luck + _noname + _size + dex;
            flat += retainDex ? _dodge : 0;
        }
        return flat;
    }

    /**
     * The raw variants pass a new default EffectModifierAC in place of the stored _ACMod.
     */
    public int resolveNormal_Raw() {
        return resolveNormal(new EffectModifierAC());
    }

    public int resolveNormal_Modified() {
        return resolveNormal(_ACMod);
    }

    /**
     * Builds the same ten-slot layout as resolveNormalArray, but only from the effect modifiers
     * and the template modifier array. It leaves out _template.accessAC values and puts 0 in the
     * base slot.
     */
    public int[] resolveModifiers(final EffectModifierAC ACMod) {
        final int natural = ACMod.getNaturalModifier().getModifier() + _template.getCreatureTemplateModifiers().getACMods()[0];
        final int armor = ACMod.getArmorModifier().getModifier() + _template.getCreatureTemplateModifiers().getACMods()[1];
        final int shield = ACMod.getShieldModifier().getModifier() + _template.getCreatureTemplateModifiers().getACMods()[2];
        final int deflect = ACMod.getDeflectionModifier().getModifier() + _template.getCreatureTemplateModifiers().getACMods()[3];
        final int dodge = ACMod.getDodgeModifier().getModifier() + _template.getCreatureTemplateModifiers().getACMods()[5];
        final int luck = ACMod.getLuckModifier().getModifier();
        final int noname = ACMod.getUnnamedModifier().getModifier() + _template.getCreatureTemplateModifiers().getACMods()[4];
        byte DEX = 1;
        try {
            DEX = (Byte) Rules.getInstance().getFieldValue("Rules.Ability.DEX");
        } catch (Exception e) {
            DEX = 1;
        }
        int dex = _template.accessAbilityScoreMod(DEX);
        short _maxDexFeatureBonus = _template.getCreatureTemplateModifiers().getMaxDex();
        // Unlike buildModifiers, only negative values become -1 here. A zero feature bonus
        // therefore survives, can take the == 0 branch below, and gives a cap equal to the base.
        if (_maxDexFeatureBonus < 0) {
            _maxDexFeatureBonus = -1;
        }
        final short maxDexBase = _template.getMaxDexBase();
        short maxDexFeatureBonus = _template.getMaxDexFeatureBonus();
        if (_maxDexFeatureBonus != maxDexFeatureBonus) {
            maxDexFeatureBonus = _maxDexFeatureBonus;
        }
        short maxDexBonus = _template.getMaxDexBonus();
        if (maxDexBase + maxDexFeatureBonus != maxDexBonus) {
            if (maxDexBase != -1 || _maxDexFeatureBonus == 0) {
                maxDexBonus = (short) (maxDexBase + Math.max(0, _maxDexFeatureBonus));
            } else {
                maxDexBonus = _maxDexFeatureBonus;
            }
        }
        final short maxDex = maxDexBonus;
        LoggingManager.info(getClass(), "Max Dex is " + maxDex);
        if (maxDex > -1 && dex > maxDex) {
            dex = maxDex;
        }
        try {
            dex = (int) Rules.getInstance().invokeMethod("Rules.AC.getDexBonus", dex, maxDex);
        } catch (Exception e) {
        }
        int size = 0;
        try {
            size = (byte) Rules.getInstance().invokeMethod("Rules.Size.getMod", _template.getSize());
        } catch (Exception e) {
        }
        final int[] array = { 0, natural, armor, shield, deflect, dodge, luck, noname, size, dex };
        return array;
    }

    public int[] resolveNormal_RawArray() {
        return resolveNormalArray(new EffectModifierAC());
    }

    public int[] resolveMods_Array() {
        return resolveModifiers(_ACMod);
    }

    public int[] resolveNormal_ModifiedArray() {
        return resolveNormalArray(_ACMod);
    }

    public int resolveTouch_Raw() {
        return resolveTouch(new EffectModifierAC());
    }

    public int resolveTouch_Modified() {
        return resolveTouch(_ACMod);
    }

    public int resolveFlat_Raw() {
        return resolveFlat(new EffectModifierAC());
    }

    public int resolveFlat_Modified() {
        return resolveFlat(_ACMod);
    }

    public ArmorClassModifiers makeCopy() {
        return this;
    }
}
