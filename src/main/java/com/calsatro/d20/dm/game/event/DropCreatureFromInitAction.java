/*
 * Swing action that removes one creature from the game's active set, refreshes the map view, and
 * then sends the game to the players in the background. The component that fired the action stays
 * disabled until that send finishes.
 */
package com.calsatro.d20.dm.game.event;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class DropCreatureFromInitAction extends AbstractAction {

	private DM _dm;
	
	private CreatureInPlay _mob;
	
	public DropCreatureFromInitAction(DM value, CreatureInPlay mob) {
		super("STANDBY");
		
		_dm = value;
		_mob = mob;
		
		putValue(SHORT_DESCRIPTION, "Deactivate creature");
		
		setEnabled(mob != null);
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// The event source must be a JComponent; disabling it blocks repeat clicks until
		// SendGameTask re-enables it on the event thread.
		JComponent source = (JComponent) ae.getSource();
		source.setEnabled(false);
		
		DM dm = _dm;
		dm.accessGameNative().deactivateCreature(_mob);
		
		// The map creature verbiage needs refresh
		dm.accessMapView().refresh();
		
		// Building the task starts its thread, so no reference to it is kept.
		new SendGameTask(dm, source);
	}
	
	public void reap() {
		_dm = null;
	}

}
