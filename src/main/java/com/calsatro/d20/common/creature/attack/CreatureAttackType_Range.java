/*
 * Ranged attack type. It adds the creature's DEX modifier to attack rolls, except under the 5e
 * system.
 */
package com.calsatro.d20.common.creature.attack;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;

public class CreatureAttackType_Range implements CreatureAttackType {
	
	private static final long serialVersionUID = 5958484056089168021L;

	@Override
	public String declareName() {
		return "range";
	}

	@Override
	public int resolveAttackModifier(CreatureTemplate creature) {
		// The system check ignores case, so any spelling of "5e" returns 0 without reading
		// abilities.
		if (Rules.getInstance().getSYSTEM().equalsIgnoreCase("5e")) return 0;

		int mod;
		try {
			// The DEX index comes from the rules engine and must unbox as a Byte. Any failure
			// prints the stack trace and yields 0.
			mod = creature
					.accessAbilityScoreMod((byte) Rules.getInstance().getFieldValue("Rules.Ability.DEX"));
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

		return mod;
	}
}
