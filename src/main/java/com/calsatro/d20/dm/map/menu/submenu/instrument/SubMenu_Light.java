/*
 * Builds the "Light" submenu for a clicked light. It puts the entries that the fog-of-war light
 * mode builds for that light after a first entry, which opens the draw tools and switches their
 * fog-of-war instrument to light mode. The app must be the DM application, since build casts it to
 * DM.
 */
package com.calsatro.d20.dm.map.menu.submenu.instrument;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF.Mn;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.fow.Console_FogOfWar;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_Submenu;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class SubMenu_Light extends MapMenu_Submenu {
	private Light underClick;
	public SubMenu_Light(AbstractApp abstractApp,
			Point point, Light underClick) {
		super(abstractApp, point);
		this.underClick = underClick;
		build();
	}		
	
	@Override
	public void build(){
		// The cast throws ClassCastException when the app is not a DM.
		JPopupMenu templateMenu = ((DM)abstractApp).peekFowInstrument().getLightMode().buildPopupMenu(underClick);
		menu = new JMenu("Light");
		menu.add(Mn.menuItem(new RunInstrumentAction()));
		menu.addSeparator();
		// getComponents returns an array snapshot, so moving each item into the new menu during
		// the loop skips none.
		Component[] items = templateMenu.getComponents();
		for(int i = 0; i < items.length; i++){
			menu.add(items[i]);
		}
	}
	
	private class RunInstrumentAction extends AbstractAction {
		RunInstrumentAction() {
			putValue(NAME, "Fog of War: Light Mode");
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			// The Draw Tools gump is shown first, and its fog-of-war console is then put into
			// light mode. updateModArea runs after the mode change.
			FixedTabGump accessTools = abstractApp.accessMenu().accessTools("Draw Tools");
			abstractApp.accessTabletop().demandGump(accessTools);
			Console_FogOfWar console_fogOfWar = accessTools.accessConsole(Console_FogOfWar.class);
			console_fogOfWar.getInstrument().setMode(console_fogOfWar.getInstrument().getLightMode());
			console_fogOfWar.updateModArea();
		}
	}
}
