/*
 * Melee attack type. It adds the creature's STR modifier to attack rolls, except under the 5e
 * system.
 */
package com.calsatro.d20.common.creature.attack;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;

public class CreatureAttackType_Melee implements CreatureAttackType {
	
	private static final long serialVersionUID = -2023153982154249391L;
	
	/**
	 * Static, so all instances share it, and each call overwrites it. It starts at 0.
	 */
	private static byte STR = 0;

	@Override
	public String declareName() {
		return "melee";
	}

	@Override
	public int resolveAttackModifier(CreatureTemplate creature) {
		// The system check ignores case, so any spelling of "5e" returns 0 before the lookup.
		if (Rules.getInstance().getSYSTEM().equalsIgnoreCase("5e")) return 0;

		try {
			// If this lookup fails, the stack trace is printed and the index stored last,
			// initially 0, is still used.
			STR = ((byte) Rules.getInstance().getFieldValue("Rules.Ability.STR"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return creature.accessAbilityScoreMod(STR);
	}
}
