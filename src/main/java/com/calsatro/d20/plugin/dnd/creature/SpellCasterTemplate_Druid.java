/*
 * Each spawn call returns a new SpellCaster_Prepared, so no two creatures built from this template
 * share caster state.
 */
package com.calsatro.d20.plugin.dnd.creature;

import com.calsatro.d20.common.creature.capability.CreatureCapabilityTemplate_SpellCaster;
import com.calsatro.d20.common.creature.capability.CreatureCapability_SpellCaster;

public class SpellCasterTemplate_Druid extends CreatureCapabilityTemplate_SpellCaster {

	@Override
	public CreatureCapability_SpellCaster spawn() {
		return new SpellCaster_Prepared();
	}
}
