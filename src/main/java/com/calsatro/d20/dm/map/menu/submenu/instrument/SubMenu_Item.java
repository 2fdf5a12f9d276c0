/*
 * Builds the "Item" submenu for an item in play that was clicked. The submenu holds an entry
 * labelled for the items content library, a separator, and then the entries that the items
 * library's instrument builds for a one-element list holding that item.
 */
package com.calsatro.d20.dm.map.menu.submenu.instrument;

import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.Console_ItemsLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF.Mn;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_Submenu;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class SubMenu_Item extends MapMenu_Submenu {
	private ItemInPlay underClick;
	public SubMenu_Item(AbstractApp abstractApp,
			Point point, ItemInPlay underClick) {
		super(abstractApp, point);
		this.underClick = underClick;
		build();
	}		
	
	@Override
	public void build(){
		JPopupMenu templateMenu = abstractApp.accessMenu().accessRulesLibrary().accessConsole(Console_ItemsLibrary.class).get_instrument().buildMenu(
				new ArrayList<ItemInPlay>(){{
					add(underClick); 
				}});
		menu = new JMenu("Item");
		menu.add(Mn.menuItem(new RunInstrumentAction()));
		menu.addSeparator();
		// Adding a component to the new menu detaches it from the popup, so the count shrinks on
		// each pass and index 0 is always the next entry to move. An empty popup leaves only the
		// first entry and the separator.
		while(templateMenu.getComponentCount() > 0){
			menu.add(templateMenu.getComponent(0));
		}
	}
	
	private class RunInstrumentAction extends AbstractAction {
		RunInstrumentAction() {
			putValue(NAME, "Content Library: Items");
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			abstractApp.accessMenu().accessRulesLibrary().accessConsole(Console_ItemsLibrary.class);
		}
	}
}
