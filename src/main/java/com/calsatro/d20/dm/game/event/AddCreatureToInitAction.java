/*
 * Swing action that adds one creature to the game's active set and then refreshes the map view so
 * the creature's displayed text matches. It is disabled when built with no creature.
 */
package com.calsatro.d20.dm.game.event;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AddCreatureToInitAction extends AbstractAction {

	private DM _dm;
	
	private CreatureInPlay _mob;
	
	public AddCreatureToInitAction(DM value, CreatureInPlay mob) {
		super("INIT");
		
		_dm = value;
		_mob = mob;
		
		putValue(SHORT_DESCRIPTION, "Activate creature");
		
		setEnabled(mob != null);
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {				
		DM dm = _dm;
		// Reads the DM reference, so the action must not fire after reap has cleared it.
		dm.accessGameNative().activateCreature(_mob);
		
		// The map creature verbiage needs refresh
		dm.accessMapView().refresh();	
	}
	
	/**
	 * Drops the DM reference so the action no longer holds the app; fire the action only before
	 * this call.
	 */
	public void reap() {
		_dm = null;
	}

}
