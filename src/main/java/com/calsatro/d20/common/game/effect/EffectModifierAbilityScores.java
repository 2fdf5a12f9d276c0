/*
 * Holds one EffectScoreModifier per ability score, sized and named from the ability names that
 * Rules publishes when an instance is built. The named accessors look up each ability's index in
 * Rules and pass it to accessModifier, which indexes _mods directly. toString walks the Rules ID
 * list to build a pipe-separated summary of the non-empty modifiers, and also writes that summary
 * to standard output.
 */
package com.calsatro.d20.common.game.effect;

import com.calsatro.d20.common.Rules;

import java.io.Serializable;

public final class EffectModifierAbilityScores implements EffectConstants, Serializable {

	private static final long serialVersionUID = -6183237801900712979L;
	/**
	 * Static, so every construction overwrites it for all instances; if the lookup fails it keeps
	 * its previous value, which is empty before any successful lookup, and that leaves _mods
	 * empty.
	 */
	private static String[] FULL_NAMES = new String[0];
    /**
     * Full array of the mods for Ability Scores.<br><b>DO NOT USE THIS</b><br>
     * Use {@link #accessModifier(byte)}, {@link #accessStr()}, etc.
     */
    private EffectScoreModifier[] _mods;

    public EffectModifierAbilityScores() {
        try {
			FULL_NAMES = (String[])Rules.getInstance().getFieldValue("Rules.Ability.FULL_NAMES");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
        
        // Index i of _mods holds the modifier for FULL_NAMES[i], so the ability codes read from
        // Rules are used directly as positions in this order.
        _mods = new EffectScoreModifier[FULL_NAMES.length];
        for (int i=0; i < FULL_NAMES.length; i++)
            _mods[i] = new EffectScoreModifier(FULL_NAMES[i]);
    }

    public EffectScoreModifier accessStr() {
    	byte STAT = 0;
		// A failed lookup, or a value that is not a Byte, is caught and leaves STAT at 0, so the
		// modifier at index 0 is returned instead.
		try {
			STAT = ((Byte) Rules.getInstance().getFieldValue("Rules.Ability.STR")).byteValue();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return accessModifier(STAT);
    }
    public EffectScoreModifier accessDex() {
    	byte STAT = 0;
		try {
			STAT = ((Byte) Rules.getInstance().getFieldValue("Rules.Ability.DEX")).byteValue();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return accessModifier(STAT);
    }
    public EffectScoreModifier accessCon() {
    	byte STAT = 0;
		try {
			STAT = ((Byte) Rules.getInstance().getFieldValue("Rules.Ability.CON")).byteValue();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return accessModifier(STAT);
    }
    public EffectScoreModifier accessInt() {
    	byte STAT = 0;
		try {
			STAT = ((Byte) Rules.getInstance().getFieldValue("Rules.Ability.INT")).byteValue();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return accessModifier(STAT);
    }
    public EffectScoreModifier accessWis() {
    	byte STAT = 0;
		try {
			STAT = ((Byte) Rules.getInstance().getFieldValue("Rules.Ability.WIS")).byteValue();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return accessModifier(STAT);
    }
    public EffectScoreModifier accessChr() {
    
    	byte STAT = 0;
		try {
			STAT = ((Byte) Rules.getInstance().getFieldValue("Rules.Ability.CHA")).byteValue();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return accessModifier(STAT);
    
    }

    /**
     * There is no bounds check: a code outside 0 to length-1, including a negative byte, throws
     * ArrayIndexOutOfBoundsException.
     */
    public EffectScoreModifier accessModifier(final byte code) {
        return _mods[code];
    }
    /**
     * Returns the live array, so element changes made by callers affect this object.
     */
    public EffectScoreModifier[] getMods() {
		return _mods;
	}

    public String toString() {
        String abilityString = "";
        byte[] IDS = new byte[0];
        String[] NAMES = new String[0];
        try {
        	NAMES = (String[])Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
            IDS = (byte[])Rules.getInstance().getFieldValue("Rules.Ability.IDS");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
        // IDS[i] picks the modifier and NAMES[i] its label, matched by position; if only the
        // modifiers at IDS[0] and IDS[2] render as +2 and -1, the result is
        // NAMES[0]:+2|NAMES[2]:-1. A failed lookup leaves IDS empty and yields an empty string.
        for (byte i=0; i < IDS.length; i++) {
            String modifier = accessModifier(IDS[i]).toString();
            if (modifier.length() != 0) {
                if (abilityString.length() > 0) {abilityString += "|";}
                abilityString += NAMES[i] + ":" + modifier;
            }
        }

        System.out.println("EffectModifierAbilityScores " + abilityString);
        return abilityString;
    }

	public void setMods(EffectScoreModifier[] mods) {
		this._mods = mods;
	}
}
