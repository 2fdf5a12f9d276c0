/*
 * Two-handed style. It reads its damage multiplier from the rules engine, falling back to 1.5, and
 * gives more power-attack damage than the one-handed style under both rule sets.
 */
package com.calsatro.d20.common.creature.attack;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;

import org.apache.logging.log4j.Logger;

public class CreatureAttackStyle_2Hand extends CreatureAttackStyle {

	private static final long serialVersionUID = -2330536486147922472L;

	private static final Logger lg = LoggingManager.getLogger(CreatureAttackStyle_2Hand.class);

	@Override
	public String declareName() {
		return "2-hand";
	}

	@Override
	public float declareDamageMultiplier() {
		try {
			// Looks the multiplier up by this style's name. Any failure, including a non-Float
			// result breaking the cast, returns 1.5.
			return (float) Rules.getInstance().invokeMethod("Rules.Attack.getDamageMultiplierByType", declareName());
		} catch (Exception e) {
			return 1.5f;
		}
	}

	@Override
	public int resolvePowerAttackDamage(AbstractApp app, CreatureTemplate ctr, int powerAttack) {
		Rules.PowerAttack mode = app.getAdditionalRules().getPowerAttack();
		switch (mode) {
		case ThreeFive:
			// Under 3.5 rules the power-attack value is doubled, so 3 in gives +6 damage.
			return powerAttack * 2;
		case Pathfinder:
			final int bab = ctr.getClasses().resolveBAB(app, ctr);
			// Pathfinder uses multiple 3, so BAB 8 gives (8/4+1)*3 = 9, and BAB 0 gives nothing.
			return resolvePathfinderPowerAttackDamage(bab, 3);
		case NA:
			return 0;
		case Default:
			return 0;
		default:
			// Any mode not listed above is logged as unsupported and adds no damage.
			lg.error("Unsupported power attack: " + mode);
			return 0;
		}
	}

	public static void main(String[] args) {
		for (int i = 0; i < 24; i++) {
			// Logs the helper's bonus with multiple 3 for BAB 0 through 23 at debug level.
			lg.debug("BAB " + i + " damage +" + resolvePathfinderPowerAttackDamage(i, 3));
		}
	}
}
