/*
 * Base for a change in hit points: subclasses supply the raw amount and a text form, and resolve
 * turns a healing type into a negative delta.
 */
package com.calsatro.d20.common.game.effect;

import com.calsatro.d20.common.creature.attack.CreatureAttackQuality;
import com.calsatro.d20.common.creature.attack.CreatureAttackQuality_Healing;

import java.io.Serializable;

public abstract class EffectDeltaHP implements Serializable {
	private static final long serialVersionUID = 3012947142632707703L;
	public static final String NORMAL = "Normal";
	private CreatureAttackQuality _type = null;
	
	public final boolean hasType(){
		return null!=_type; 
	}
	
	public final CreatureAttackQuality getType(){
		return _type;
	}
	
	public final void setType(CreatureAttackQuality newType){
		_type = newType;
	}
	
	protected abstract int resolveDeltaHP();
	
	/**
	 * Goes by the type's declared name, not its class: a raw 5 with a type named healing resolves
	 * to -5.
	 */
	public final int resolve(){
		int delta = resolveDeltaHP();
		if(formatType().equalsIgnoreCase("healing")) delta = -delta;
		return delta;
	}
	
	public boolean isHealing() {
		return (_type instanceof CreatureAttackQuality_Healing);
	}
	
	public abstract String formatUnresolvedForm();
	
	/**
	 * Untyped effects show as Normal.
	 */
	public String formatType(){
		if(hasType()) return getType().declareName();
		return NORMAL;
	}
}
