/*
 * Builds the item inventory panel shown inside a player's creature view. Its footer offers equip,
 * add, drop, destroy and sync actions. Adding opens a GenericItemChooser over the enabled "Item"
 * feature triggers. The chosen templates are deep-cloned through serialization and added to the
 * inventory. The inline editor opens when the chooser reports a newly created item.
 */
package com.calsatro.d20.pc.console.creature;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.creature.view.Content_Items;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.item.GenericItemChooser;
import com.calsatro.d20.common.item.ItemInventoryTable;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.pc.PC;
import com.sengent.common.ObjectLibrary;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.apache.logging.log4j.Logger;

final class PlayerContent_Items
		extends Content_Items<PC>
{
//==============================================================================
//	Static
//------------------------------------------------------------------------------

	//-------------------------------------------------------------------Members
	private static final Logger lg = LoggingManager.getLogger(PlayerContent_Items.class);

//==============================================================================
//	Instance
//------------------------------------------------------------------------------

	//-----------------------------------------------------------Create/Destroy
	public PlayerContent_Items(PC app, AbstractCreatureInPlay template, long originalUIN)
	{
		// The true flag is passed to Content_Items for every instance; callers cannot change it.
		super(app, template, originalUIN, true);
	}

	@Override
	protected Action[] defineFooterConsole()
	{
		// A new set of action objects is created on each call.
		return new Action[]
		{
				new EquipItemAction(),
				new NewItemAction(),
				new DropItemAction(),
				new DestroySelectedItemsAction(),
				new SyncItemAction()
		};
	}

//##############################################################################
//	Members
//------------------------------------------------------------------------------

	//================================================================Actions Class
	private class NewItemAction extends AbstractAction
	{
		private NewItemAction()
		{
			super("Add");
			putValue(SHORT_DESCRIPTION, "Create a new blank item");
		}

		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// Use Chooser to choose from Known
			GenericItemChooser chooser = new GenericItemChooser(true, _app,
					(List) _app.accessFeatureTriggerLibrary().getEnabledFeatureTriggers("Item"));
			chooser.showDialog(PlayerContent_Items.this);
			// A cancelled chooser adds nothing and opens no editor.
			if(!chooser.isCancelled())
			{
				ItemTemplate[] items = chooser.getChosenItems();
				try
				{
					// Cloning gives the inventory copies rather than the chooser's own template
					// objects. Reassigning items means the editor below opens the copy that was
					// actually added.
					items = ObjectLibrary.deepCloneUsingSerialization(items);
					// When isNewItemAdded is true, the editor is opened on items[0] only, which
					// requires the chooser to return at least one item.
					addItems(items);
					// If a new item was added then invoke the inline item Editor
					if(chooser.isNewItemAdded())
						((ItemInventoryTable) _table).runEditor(items[0]);
				}
				catch(Exception e)
				{
					// Any exception from cloning, adding or starting the editor is logged and
					// swallowed, so the user sees no error and nothing is retried.
					lg.error("Failed to clone items");
				}
			}
		}
	}
}
