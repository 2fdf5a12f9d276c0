/*
 * Base for DM creature context menus that keeps the DM and the creature, plus invoker and
 * click-point fields which the constructor leaves unset.
 */
package com.calsatro.d20.dm.menu;

import com.calsatro.d20.common.lf.D20MenuProvider;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.Component;
import java.awt.Point;

public abstract class GMMenuProvider_Creature extends D20MenuProvider {

	protected DM _dm;
	
	protected CreatureInPlay _mob;
	
	protected Component _invoker;
	
	protected Point _clickAt;

	public GMMenuProvider_Creature(DM dm, CreatureInPlay mob) {
		_dm = dm;
		_mob = mob;
	}
	
	/**
	 * Asks the DM's game whether this creature is active; it is final so every subclass shares the
	 * same test.
	 */
	protected final boolean isCreatureActive(){
		return _dm.accessGameNative().isCreatureActive(_mob);
	}

}
