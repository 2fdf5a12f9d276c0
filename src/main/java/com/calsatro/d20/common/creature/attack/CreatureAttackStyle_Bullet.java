/*
 * Bullet style. Its damage multiplier comes from the rules engine, falling back to 1, and it never
 * adds power-attack damage.
 */
package com.calsatro.d20.common.creature.attack;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;

import org.apache.logging.log4j.Logger;

public class CreatureAttackStyle_Bullet extends CreatureAttackStyle {

	private static final long serialVersionUID = 375115295940167680L;

	private static final Logger lg = LoggingManager.getLogger(CreatureAttackStyle_Bullet.class);

	@Override
	public String declareName() {
		return "bullet";
	}

	@Override
	public float declareDamageMultiplier() {
		try {
			// Looks the multiplier up by this style's name. Any failure, including a non-Float
			// result breaking the cast, returns 1.
			return (float) Rules.getInstance().invokeMethod("Rules.Attack.getDamageMultiplierByType", declareName());
		} catch (Exception e) {
			return 1.0f;
		}
	}

	@Override
	public int resolvePowerAttackDamage(AbstractApp app, CreatureTemplate ctr, int powerAttack) {
		// Returns 0 whatever the rule set, power-attack value or creature.
		return 0;
	}

	public static void main(String[] args) {
		for (int i = 0; i < 24; i++) {
			// Logs the helper's output with multiple 3 for BAB 0 through 23.
			lg.debug("BAB " + i + " damage +" + resolvePathfinderPowerAttackDamage(i, 3));
		}
	}
}
