/*
 * Holds one numeric bonus for a named score, with its bonus type, optional dice and an optional
 * attack quality, and renders them as short text. The type indexes TYPES and picks a label through
 * modifierToString, which toString and getFullDescritpion append after a colon.
 */
package com.calsatro.d20.common.game.effect;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.attack.CreatureAttackQuality;
import com.calsatro.d20.common.dice.Dice;

import java.io.Serializable;

public class EffectScoreModifier implements EffectConstants, Serializable, Comparable<EffectScoreModifier> {

	private static final long serialVersionUID = 9211112485141788848L;
	private String name;
	private int _modifier = 0;
	private int _type = 0;
	private Dice dice;
	private CreatureAttackQuality attackQuality;

	private int calculatedEffectDamage;
	
	public int getCalculatedEffectDamage() {
		return calculatedEffectDamage;
	}

	public void setCalculatedEffectDamage(int calculatedEffectDamage) {
		this.calculatedEffectDamage = calculatedEffectDamage;
	}

	/**
	 * Names are compared upper-cased, so "luck" and "Luck" tie; both names must be non-null.
	 */
	@Override
	public int compareTo(EffectScoreModifier o) {
		return name.toUpperCase().compareTo(o.getName().toUpperCase());
	}
	
	public EffectScoreModifier(String name) {
		this.name = name;
	}
	
	public EffectScoreModifier(){	
	}
	
	/**
	 * Takes its name from index id of the rules' ability NAMES; if that lookup throws, the array
	 * stays empty and any id then throws ArrayIndexOutOfBoundsException.
	 */
	public EffectScoreModifier(byte id) {
		String[] NAMES = new String[0];
		
		try {
			NAMES = (String[])Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		this.name = NAMES[id];
	}

	public CreatureAttackQuality getAttackQuality() {
		return attackQuality;
	}

	public void setAttackQuality(CreatureAttackQuality attackQuality) {
		this.attackQuality = attackQuality;
	}
	
	public Dice getDice() {
		return dice;
	}
	
	public boolean isDice(){
		return dice != null;
	}
	
	public void setDice(Dice dice) {
		this.dice = dice;
	}
	
	public int getModifier() {
		return _modifier;
	}
	
	public void setModifier(int bonus) {
		_modifier = bonus;
	}
	
	/**
	 * Case-sensitive match over every entry; with no match the type is unchanged, and with
	 * repeated names the last match wins.
	 */
	public void setTypeByName(String name) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i].equals(name))
				setType(i);
		}
	}
	
	public String getTypeName(String name) {
		return TYPES[getType()];
	}
	
	public int getType() {
		return _type;
	}
	
	public void setType(int type) {
		_type = type;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Zero prints as an empty string whatever the type; 2 with MORALE prints "2:MORALE", and 3
	 * with ARMOR prints "3" since ARMOR has no label.
	 */
	@Override
	public String toString() {
		String value = Integer.toString(_modifier);
		String type = modifierToString();
		if (_modifier == 0) {
			return "";
		}
		if (type.length() > 0) {
			value += ":" + type;
		}
		return value;
	}
	
	/**
	 * Dice text replaces the number when dice are set; 2 with LUCK, no dice and no attack quality
	 * gives "2:LUCK Normnal".
	 */
	public String getFullDescritpion() {
		String info = "";
		if (isDice()) {
			info += dice.toString();
			
		} else {
			info += Integer.toString(_modifier);
		}
			
		String type = modifierToString();
		if (type.length() > 0) {
			info += ":" + type;
		}
		if (attackQuality != null) {
			info += " " + attackQuality.toString();
		} else {
			info += " Normnal";
		}
		return info;
		
	}
	
	/**
	 * UNNAMED, ARMOR, NATURALARMOR, SHIELD and unknown values give an empty label, which makes
	 * callers omit the colon.
	 */
	public String modifierToString() {
		String type = "";
		switch (_type) {
			case UNNAMED:
				type = "";
				break;
			case ALCHEMICAL:
				type = "ALCHEMICAL";
				break;
			case ARMOR:
				type = "";
				break;
			case CIRCUMSTANCE:
				type = "CIRCUMSTANCE";
				break;
			case COMPETENCE:
				type = "COMPETENCE";
				break;
			case DEFLECTION:
				type = "DEFLECTION";
				break;
			case DODGE:
				type = "DODGE";
				break;
			case ENHANCEMENT:
				type = "ENHANCEMENT";
				break;
			case INHERENT:
				type = "INHERENT";
				break;
			case INSIGHT:
				type = "INSIGHT";
				break;
			case LUCK:
				type = "LUCK";
				break;
			case MORALE:
				type = "MORALE";
				break;
			case NATURALARMOR:
				type = "";
				break;
			case PROFANE:
				type = "PROFANE";
				break;
			case RACIAL:
				type = "RACIAL";
				break;
			case RESISTANCE:
				type = "RESISTANCE";
				break;
			case SACRED:
				type = "SACRED";
				break;
			case SHIELD:
				type = "";
				break;
			case SIZE:
				type = "SIZE";
				break;
			default:
				type = "";
				break;
		}
		return type;
	}
	
}
