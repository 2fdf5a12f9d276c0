/*
 * Each spawn call creates a fresh SpellCaster_Base, the caster whose slot, debit and import
 * operations do nothing at all.
 */
package com.calsatro.d20.plugin.dnd.creature;

import com.calsatro.d20.common.creature.capability.CreatureCapabilityTemplate_SpellCaster;
import com.calsatro.d20.common.creature.capability.CreatureCapability_SpellCaster;

public class SpellCasterTemplate_Cleric extends CreatureCapabilityTemplate_SpellCaster {
	
	@Override
	public CreatureCapability_SpellCaster spawn() {
		return new SpellCaster_Base();
	}
}
