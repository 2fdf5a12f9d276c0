/*
 * Menu action that removes an item from the DM's map console model and repaints the console so the
 * item disappears at once.
 */
package com.calsatro.d20.dm.menu.item;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.calsatro.d20.dm.map.DMMapConsoleView;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DestroyItemAction extends AbstractAction{
	private DM _dm;
	
	private ItemInPlay _item;
	
	public DestroyItemAction( DM dm, ItemInPlay item ){
		super( "Destroy" );
		_dm = dm;
		_item = item;
	}

	public void actionPerformed( ActionEvent ae ){
		// The console's generic model is cast to DMMapModel because that type exposes removeItem.
		DMMapConsoleView console = _dm.accessMaps().accessConsoleView();
		
		((DMMapModel) console.accessGenericMapModel()).removeItem( _item );
		
		// Without this repaint, the removed item stays drawn until the next redraw.
		console.repaint();
	}

}
