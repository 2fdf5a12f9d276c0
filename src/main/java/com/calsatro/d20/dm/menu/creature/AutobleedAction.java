/*
 * Menu action that resolves one bleed-out check for a dying creature. It rolls 1d100, then either
 * marks the creature stabilized or deals one point of damage, logs the outcome and advances
 * initiative.
 */
package com.calsatro.d20.dm.menu.creature;

import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AutobleedAction extends AbstractAction{
	private CreatureInPlay _mob;

	private DM _dm;
	
	private Component _invoker;

	private Point _clickAt;
		
	public AutobleedAction( DM dm, CreatureInPlay mob, Component invoker, Point clickAt ){
		super( "Autobleed" );
		_mob = mob;
		_dm = dm;
		_invoker = invoker;
		_clickAt = clickAt;
		
		// A null or already stabilized creature leaves the action disabled, so the menu cannot
		// fire it in either case.
		if( (mob == null) || mob.getTemplate().isStabilized() )
			setEnabled(false);
	}

	public void actionPerformed( ActionEvent ae ){
		// For example, a roll of 7 stabilizes the creature, while a roll of 42 costs it 1 hit
		// point.
		int stablized = Dice.roll(1, 100);
		StringBuffer buf = new StringBuffer( _mob.getName()+" rolls 1d100, gets a ");
		buf.append( stablized );
		buf.append( " and ");
		
		// a roll of 10 or less stabilizes the creature, otherwise it loses a hit point
		if( stablized <= 10 ){
			_mob.getTemplate().setStablized( true );
			buf.append( " stabilizes!" );
		}
		else{
			_mob.getTemplate().hurt( 1 );
			buf.append( " slips closer to death." );
		}
		
		_dm.addToGameLog( GameLogTokenFactory.buildCtr( _mob, buf.toString() ) );
		// Initiative moves on after every check, whichever branch ran.
		_dm.advanceInitiative();
	}
}
