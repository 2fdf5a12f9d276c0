/*
 * Builds a one-item popup for a creature in limbo that offers to destroy it. showMenu records the
 * invoker, which the Destroy action later uses as the parent of its confirmation dialog, so
 * showMenu must run before the action fires.
 */
package com.calsatro.d20.dm.menu;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20MenuProvider;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

public class LimboMenu_Creature extends D20MenuProvider{
	
	private DM _dm;
	private CreatureInPlay _mob;
	private Component _invoker;
	private Point _clickAt;

	public LimboMenu_Creature( DM dm, CreatureInPlay mob ){
		_dm = dm;
		_mob = mob;
	}
	
	public void showMenu( Component invoker, int x, int y ){
		_invoker = invoker;
		// The click point starts as the invoker's screen position and is offset by the click
		// below, which gives the click in screen coordinates.
		_clickAt = _invoker.getLocationOnScreen();
		
		JPopupMenu menu = D20LF.Mn.popup();
		
		menu.add( D20LF.Mn.menuItem( new DestroyAction() ) );
		
		_clickAt.translate( x, y);

		// Centres the menu horizontally on the click and raises it 10 pixels; for example, a
		// 120-wide menu clicked at x=300 opens at x=240.
		menu.show( invoker, x - menu.getPreferredSize().width / 2, y - 10);
	}
	
	private class DestroyAction extends AbstractAction{
		private DestroyAction(){
			super( "Destroy" );
		}

		public void actionPerformed( ActionEvent ae ){
			// Nothing is removed unless the user confirms, and the true flag is passed to
			// removeCreature unchanged.
			if( D20LF.Dlg.showConfirmation( _invoker, "Permanently destroy "+_mob.toString()+"?" ) )
				_dm.accessGameNative().removeCreature( _mob, true );
		}
		
	}
}
