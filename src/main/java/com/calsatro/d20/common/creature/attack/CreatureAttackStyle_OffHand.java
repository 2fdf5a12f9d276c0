/*
 * Off-hand style. It reads its damage multiplier from the rules engine, falling back to 0.5, and
 * gives the smallest Pathfinder power-attack scaling of the styles here.
 */
package com.calsatro.d20.common.creature.attack;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;

import org.apache.logging.log4j.Logger;

public class CreatureAttackStyle_OffHand extends CreatureAttackStyle {

	private static final long serialVersionUID = 3316471447181572133L;

	private static final Logger lg = LoggingManager.getLogger(CreatureAttackStyle_OffHand.class);

	@Override
	public String declareName() {
		return "off-hand";
	}

	@Override
	public float declareDamageMultiplier() {
		try {
			// Looks the multiplier up by this style's name. Any failure, including a non-Float
			// result breaking the cast, returns 0.5.
			return (float) Rules.getInstance().invokeMethod("Rules.Attack.getDamageMultiplierByType", declareName());
		} catch (Exception e) {
			return 0.5f;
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
			// Pathfinder uses multiple 1, so BAB 4 gives (4/4+1)*1 = 2 and BAB 3 gives 1.
			return resolvePathfinderPowerAttackDamage(ctr.getClasses().resolveBAB(app, ctr), 1);
		case NA:
			return 0;
		default:
			// NA returns 0 above; every other mode is logged here as unsupported and also yields
			// 0.
			lg.error("Unsupported power attack: " + mode);
			return 0;
		}
	}

	public static void main(String[] args) {
		for (int i = 0; i < 24; i++) {
			// Logs the helper's bonus with multiple 1 for BAB 0 through 23.
			lg.debug("BAB " + i + " damage +" + resolvePathfinderPowerAttackDamage(i, 1));
		}
	}
}
