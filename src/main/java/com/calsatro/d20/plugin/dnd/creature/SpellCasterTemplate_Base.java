/*
 * Each spawn call returns a new SpellCaster_Base, a caster whose every operation does nothing or
 * reports false, zero or null.
 */
package com.calsatro.d20.plugin.dnd.creature;

import com.calsatro.d20.common.creature.capability.CreatureCapabilityTemplate_SpellCaster;
import com.calsatro.d20.common.creature.capability.CreatureCapability_SpellCaster;

public class SpellCasterTemplate_Base extends CreatureCapabilityTemplate_SpellCaster {

	@Override
	public CreatureCapability_SpellCaster spawn() {
		return new SpellCaster_Base();
	}
}
