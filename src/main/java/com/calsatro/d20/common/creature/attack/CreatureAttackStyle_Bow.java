/*
 * Bow style. It reads its damage multiplier from the rules engine, falling back to 1, and turns
 * power attack into bonus damage according to the app's chosen power-attack rule set.
 */
package com.calsatro.d20.common.creature.attack;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;

import org.apache.logging.log4j.Logger;

public class CreatureAttackStyle_Bow extends CreatureAttackStyle {

	private static final long serialVersionUID = 2014479925022776426L;

	private static final Logger lg = LoggingManager.getLogger(CreatureAttackStyle_Bow.class);

	@Override
	public String declareName() {
		return "bow";
	}

	@Override
	public float declareDamageMultiplier() {
		try {
			// Looks the multiplier up by this style's name. Any failure, including a non-Float
			// result breaking the cast, returns the fallback.
			return (float) Rules.getInstance().invokeMethod("Rules.Attack.getDamageMultiplierByType", declareName());
		} catch (Exception e) {
			return 1.0f;
		}
	}

	@Override
	public int resolvePowerAttackDamage(AbstractApp app, CreatureTemplate ctr, int powerAttack) {
		Rules.PowerAttack mode = app.getAdditionalRules().getPowerAttack();
		switch (mode) {
		case ThreeFive:
			// Under 3.5 rules the power-attack value passes through one-for-one.
			return powerAttack;
		case Pathfinder:
			// Pathfinder ignores powerAttack and scales from BAB with multiple 2, so BAB 4 gives
			// (1+1)*2 = 4.
			return resolvePathfinderPowerAttackDamage(ctr.getClasses().resolveBAB(app, ctr), 2);
		case NA:
			return 0;
		case Default:
			return 0;
		default:
			// Any mode not listed above is logged as unsupported and yields 0.
			lg.error("Unsupported power attack: " + mode);
			return 0;
		}
	}

	public static void main(String[] args) {
		for (int i = 0; i < 24; i++) {
			// Logs the helper's output with multiple 3 for BAB 0 through 23.
			lg.debug("BAB " + i + " damage +" + resolvePathfinderPowerAttackDamage(i, 3));
		}
	}
}
