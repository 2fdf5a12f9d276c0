/*
 * Contract for attack types: a name, plus the ability-based attack modifier they add for a given
 * creature.
 */
package com.calsatro.d20.common.creature.attack;

import com.calsatro.d20.common.creature.CreatureTemplate;

import java.io.Serializable;

public interface CreatureAttackType extends Serializable {

	public String declareName();

	public int resolveAttackModifier(CreatureTemplate creature);
}
