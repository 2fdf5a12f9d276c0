/*
 * Attack quality that declares the fixed name "Sonic", also exposed to callers as NAME.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Sonic extends CreatureAttackQuality {

	private static final long serialVersionUID = -2945903174302816229L;

	public static final String NAME = "Sonic";

	@Override
	public String declareName() {
		return NAME;
	}
}
