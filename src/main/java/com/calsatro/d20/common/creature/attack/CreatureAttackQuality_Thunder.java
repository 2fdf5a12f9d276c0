/*
 * Attack quality that declares the fixed name "Thunder", also exposed to callers as NAME.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Thunder extends CreatureAttackQuality {

	private static final long serialVersionUID = -8759372302252626888L;

	public static final String NAME = "Thunder";

	@Override
	public String declareName() {
		return NAME;
	}
}
