/*
 * Serializable base for a creature capability that holds a link to the creature class it belongs
 * to, which stays null until setCreatureClass is called.
 */
package com.calsatro.d20.common.creature.capability;

import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;

import java.io.Serializable;

public abstract class CreatureCapability implements Serializable {

	// Unique class indicator for streaming
    @SuppressWarnings("AlibabaConstantFieldShouldBeUpperCase")
	private static final long serialVersionUID = -1845042744480449166L;

	private GenericCreatureClass _creatureClass;
	
	public void setCreatureClass( GenericCreatureClass creatureClass ) {
		_creatureClass = creatureClass;
	}
	public GenericCreatureClass getCreatureClass() {
		return _creatureClass;
	}
	
}
