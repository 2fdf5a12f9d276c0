/*
 * The game master's items tab provides five footer actions, of which only Add is defined here. Add
 * opens a chooser over the library's enabled "Item" feature triggers, adds deep copies of the
 * chosen items to the working copy, and opens the editor when the chooser reports that a new item
 * was added.
 */
package com.calsatro.d20.dm.creature;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.view.Content_Items;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.item.GenericItemChooser;
import com.calsatro.d20.common.item.ItemInventoryTable;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.sengent.common.ObjectLibrary;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * The game master's version of the items tab; edits go to the working copy of the creature.
 */
public final class DMContent_Items extends Content_Items<DM> {

	private static final long serialVersionUID = -4412960838119253714L;

	DMContent_Items(DM dm, AbstractCreatureInPlay creature, long originalUIN, boolean editable) {
		super(dm, creature, originalUIN, editable);
	}

	/**
	 * The full set of footer actions available to the game master.
	 */
	@Override
	protected Action[] defineFooterConsole() {
		return new Action[] {
				new EquipItemAction(),
				new NewItemAction(),
				new DropItemAction(),
				new DestroySelectedItemsAction(),
				new SyncItemAction()
		};
	}

	private class NewItemAction extends AbstractAction {
		private NewItemAction() {
			super("Add");
			putValue(SHORT_DESCRIPTION, "Add items from the item library");
		}

		/**
		 * The chooser lists the enabled items of the library; the chosen ones are added as copies.
		 */
		@Override
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public void actionPerformed(ActionEvent ae) {
			// The trigger list is passed as a raw List, which is why the rawtypes and unchecked
			// warnings are suppressed.
			GenericItemChooser chooser = new GenericItemChooser(true, _app,
					(List) _app.accessFeatureTriggerLibrary().getEnabledFeatureTriggers("Item"));
			chooser.showDialog(DMContent_Items.this);
			if (chooser.isCancelled())
				return;

			try {
				// The chosen items are deep-copied through serialization, so editing the
				// creature's items never changes the library's templates.
				ItemTemplate[] items = ObjectLibrary.deepCloneUsingSerialization(chooser.getChosenItems());
				addItems(items);
				// Opens the editor on the first of the copies.
				if (chooser.isNewItemAdded())
					((ItemInventoryTable) _table).runEditor(items[0]);
			} catch (Exception e) {
				LoggingManager.warn(DMContent_Items.class, "Failed to add items", e);
				D20LF.Dlg.showError(DMContent_Items.this, "Failed to add the Item(s)", e);
			}
		}
	}
}
