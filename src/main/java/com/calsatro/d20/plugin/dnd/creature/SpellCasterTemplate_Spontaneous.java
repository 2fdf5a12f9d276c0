/*
 * Returns a brand-new SpellCaster_Prepared on each spawn call, keeping caster state separate for
 * every creature this template produces.
 */
package com.calsatro.d20.plugin.dnd.creature;

import com.calsatro.d20.common.creature.capability.CreatureCapabilityTemplate_SpellCaster;
import com.calsatro.d20.common.creature.capability.CreatureCapability_SpellCaster;

public class SpellCasterTemplate_Spontaneous extends CreatureCapabilityTemplate_SpellCaster {
	
	@Override
	public CreatureCapability_SpellCaster spawn() {
		return new SpellCaster_Prepared();
	}
}
