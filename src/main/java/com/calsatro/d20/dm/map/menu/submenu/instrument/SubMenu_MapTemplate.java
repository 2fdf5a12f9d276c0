/*
 * Builds the "Map Template" submenu for a clicked template. A template instrument's popup entries
 * for that template, map view and click point are moved in after a first entry that opens the
 * template tool console.
 */
package com.calsatro.d20.dm.map.menu.submenu.instrument;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF.Mn;
import com.calsatro.d20.common.console.Console_MapTemplate;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_Submenu;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class SubMenu_MapTemplate extends MapMenu_Submenu {
	private MapTemplate underClick;
	public SubMenu_MapTemplate(AbstractApp abstractApp,
			Point point, MapTemplate underClick) {
		super(abstractApp, point);
		this.underClick = underClick;
		build();
	}		
	
	@Override
	public void build(){
		// A fresh instrument is created on every build, using the app's template commands.
		MapInstrument_Template _instrument = new MapInstrument_Template(abstractApp, abstractApp.getTemplateCommands());
		JPopupMenu templateMenu = _instrument.buildPopupMenu(underClick, abstractApp.accessMapView(), getPoint());		
		menu = new JMenu("Map Template");
		menu.add(Mn.menuItem(new RunInstrumentAction()));
		menu.addSeparator();
		// Iterating a snapshot array lets each item move into the new menu without disturbing the
		// loop.
		Component[] templateItems = templateMenu.getComponents();
		for(int i = 0; i < templateItems.length; i++){
			menu.add(templateItems[i]);
		}
	}
	
	private class RunInstrumentAction extends AbstractAction {
		RunInstrumentAction() {
			putValue(NAME, "Game Tools: Template");
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			abstractApp.demandToolConsole(Console_MapTemplate.class);
		}
	}
}
