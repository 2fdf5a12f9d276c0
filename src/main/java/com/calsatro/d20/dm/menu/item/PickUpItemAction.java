/*
 * Menu action that lets the DM choose which creature picks up a map item. A chooser lists the
 * given creatures, and on confirmation the item leaves the map model, its template joins the
 * chosen creature's items, and the map view repaints.
 */
package com.calsatro.d20.dm.menu.item;

import com.calsatro.d20.common.creature.view.GenericCreatureChooser;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.calsatro.d20.dm.map.DMMapConsoleView;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

public class PickUpItemAction extends AbstractAction{
	private DM _dm;
	
	private ItemInPlay _item;
	
	private List _creatures;
	
	public PickUpItemAction( DM dm, ItemInPlay item, List creatures ){
		super( "Pick Up" );
		_dm = dm;
		_item = item;
		_creatures = creatures;
	}

	public void actionPerformed( ActionEvent ae ){
		// The false flag and the DM's ID-showing setting go straight to the chooser, which is
		// shown over the maps window.
		GenericCreatureChooser chooser = new GenericCreatureChooser( _dm, _creatures, false, _dm.isCreatureIDShowing() );
		chooser.showDialog( _dm.accessMaps() );
		
		// Cancelling leaves the map and every inventory unchanged.
		if( chooser.isCancelled() == false ){
			// The choice is cast to CreatureInPlay, so the list must hold only that type.
			CreatureInPlay recipient = (CreatureInPlay) chooser.getChosenCreature();
		
			DMMapConsoleView view = _dm.accessMaps().accessConsoleView();
			((DMMapModel) view.accessGenericMapModel()).removeItem( _item );
			

			ItemTemplate item = _item.accessItem();
			
			// The item's template, not its ItemInPlay wrapper, is what goes into the inventory.
			recipient.getTemplate().getItems().addItem( item );
			
			view.accessGenericMapView().repaint();
		
		}
	}	
}
