/*
 * Keeps a skill's options in a Properties map that holds boxed and object values, not only
 * strings. A null map is replaced with defaults: zero bonus and DC, dice with no sides, that
 * dice's roll as the results, false flags and an empty challenger.
 */
package com.calsatro.d20.common.creature.skill;

import com.calsatro.d20.common.dice.Dice;

import java.io.Serializable;
import java.util.Properties;

public class SkillOptionsMemory implements Serializable {
	private final Properties _properties;
	
	public SkillOptionsMemory() {
		this(null);
	}
	
	public SkillOptionsMemory(Properties properties) {
		if(properties == null) {
			properties = new Properties();
			properties.setProperty("bonus", "0");
			Dice dice = new Dice();
			dice.setSides(0);
			dice.setNum(0);
			dice.setMod(0);
			// Replaces the string "0" set above with an Integer, because getBonus casts the value
			// to int.
			properties.put("bonus", 0);
			properties.put("dice", dice);
			properties.put("diceResults", dice.roll());
			properties.put("isTargeted", false);
			properties.put("isChallenged", false);
			properties.put("challengedBy", "");
			properties.put("isPassive", false);
			properties.put("isPersistent", false);
			properties.put("DC", 0);
		}
		_properties = properties;
	}
	
	public Properties getProperties() {
		return _properties;
	}
	
	public int getBonus() {
		if(_properties.get("bonus") == null) {
			return 0;
		}
		return (int) _properties.get("bonus");
	}
	
	/**
	 * Rolls and caches results when none are stored.
	 */
	public Dice.RollResult getResults() {
		if(_properties.get("diceResults") == null) {
			_properties.put("diceResults", getDice().roll());
		}
		return (Dice.RollResult) _properties.get("diceResults");
	}
	
	public void setResults(Dice.RollResult results) {
		_properties.put("diceResults", results);
	}
	
	public Dice getDice() {
		if(_properties.get("dice") == null) {
			return new Dice();
		}
		return (Dice) _properties.get("dice");
	}
	
	/**
	 * Unboxes without a null check, so a supplied map lacking this key throws here; the other
	 * three flag getters behave the same way.
	 */
	public boolean isPassive() {
		return (boolean) _properties.get("isPassive");
	}
	
	public boolean isTargeted() {
		return (boolean) _properties.get("isTargeted");
	}
	
	public boolean isChallenged() {
		return (boolean) _properties.get("isChallenged");
	}
	
	public boolean isPersistent() {
		return (boolean) _properties.get("isPersistent");
	}
	
	public String getChallengedBy() {
		// getProperty only sees String values, so a challenger stored as a non-string also yields
		// an empty string.
		if(_properties.getProperty("challengedBy") == null || _properties.getProperty("challengedBy").isEmpty()) {
			return "";
		}
		return _properties.getProperty("challengedBy", "");
	}
	
	public int getDC() {
		if(_properties.get("DC") == null) {
			return 0;
		}
			return (int) _properties.get("DC");
	}
}
