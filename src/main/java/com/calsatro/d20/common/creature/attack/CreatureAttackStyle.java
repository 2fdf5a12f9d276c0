/*
 * Base for attack styles. Each subclass supplies a name, which is also its string form, a damage
 * multiplier and a power-attack damage rule, and can reuse the shared Pathfinder scaling helper.
 */
package com.calsatro.d20.common.creature.attack;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;

import java.io.Serializable;

public abstract class CreatureAttackStyle implements Serializable {

	private static final long serialVersionUID = 4674544965007699269L;

	public abstract String declareName();

	public abstract float declareDamageMultiplier();

	@Override
	public final String toString() {
		return declareName();
	}

	public abstract int resolvePowerAttackDamage(AbstractApp app, CreatureTemplate ctr, int powerAttack);

	/**
	 * Damage bonus grows by one multiple for every 4 points of BAB; no bonus at BAB 0.
	 */
	protected static final int resolvePathfinderPowerAttackDamage(int bab, int multiple) {
		if (bab == 0)
			return 0;

		// Integer division raises the bonus at BAB 4, 8 and 12. For example, BAB 7 with multiple 2
		// gives (7/4+1)*2 = 4.
		return (bab / 4 + 1) * multiple;
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends only on the concrete class, so any two instances of the same style
		// compare equal.
		return o != null && this.getClass().equals(o.getClass());
	}
}
