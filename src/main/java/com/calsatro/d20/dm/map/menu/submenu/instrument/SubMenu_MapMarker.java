/*
 * Builds the "Map Marker" submenu for a clicked marker. Its first entry opens the marker console
 * for that marker, followed by a separator and then whatever entries the Game Tools map-marker
 * console's instrument appends directly into the same menu.
 */
package com.calsatro.d20.dm.map.menu.submenu.instrument;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF.Mn;
import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.common.console.Console_MapMarker_Abstract;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_Submenu;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

public class SubMenu_MapMarker extends MapMenu_Submenu {
	private MapMarker underClick;
	public SubMenu_MapMarker(AbstractApp abstractApp,
			Point point, MapMarker underClick) {
		super(abstractApp, point);
		this.underClick = underClick;
		build();
	}		
	
	@Override
	public void build(){
		FixedTabGump accessTools = abstractApp.accessMenu().accessTools("Game Tools");
		// The console is declared as Console_Abstract, so the cast below is needed to reach
		// getInstrument.
		Console_Abstract console = accessTools.accessConsole(Console_MapMarker_Abstract.class);
		menu = new JMenu("Map Marker");
		menu.add(Mn.menuItem(new RunInstrumentAction(underClick)));
		menu.addSeparator();
		((Console_MapMarker_Abstract)console).getInstrument().buildMenu(underClick,menu);
	}
	
	private class RunInstrumentAction extends AbstractAction {
		/**
		 * Keeps the clicked marker, so the console opened on action is for that marker rather than
		 * whichever is current.
		 */
		private MapMarker mapMarker;
		RunInstrumentAction(MapMarker mapMarker) {
			this.mapMarker = mapMarker;
			putValue(NAME, "Game Tools: Map Marker");
		}		
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			abstractApp.demandMapMarkerConsole( this.mapMarker );
		}
	}
}
