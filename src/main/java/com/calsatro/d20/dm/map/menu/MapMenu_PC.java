/*
 * The player's popup menu. It adds marker and template entries for what lies under the click, a
 * ping entry, marker and template placement, and an Options item. Templates are offered only when
 * the player's template commands accept them.
 */
package com.calsatro.d20.dm.map.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_MapPing;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_PlaceTemplate;
import com.calsatro.d20.dm.map.menu.submenu.PlaceMarker_PC;
import com.calsatro.d20.pc.PC;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

public class MapMenu_PC extends MapMenu_Common {

	public MapMenu_PC(Point point, AbstractApp abstractApp) {
		super(point, abstractApp);
	}

	@Override
	protected PC accessApp() { return (PC)super.accessApp(); }

	@Override
	protected void build() {
		// The base versions are called directly, so any later override in this class would not
		// change them.
		super.detectUnderClick();
		this.menu = new JPopupMenu();
		super.buildInstrumentMenu();
		this.menu.add(new MapMenu_MapPing(this.accessApp(), this.point).getMenu());
		buildPlaceMenu();
		this.menu.addSeparator();
		this.menu.add(D20LF.Mn.menuItem(new AbstractAction("Options") {
			@Override
			public void actionPerformed(ActionEvent ea) { MapMenu_PC.this.accessApp().accessTabletop().toggleGump(MapMenu_PC.this.accessApp().accessMenu().accessOptions()); }
		}));
	}

	private void buildPlaceMenu() {
		// The ping entry is always added before this point, so the menu is never empty here and
		// the separator is always added.
		if (this.menu.getComponents().length != 0) {
			this.menu.addSeparator();
		}
		this.menu.add(new PlaceMarker_PC(this.accessApp(), this.point).getMenu());
		this.menu.add(new MapMenu_PlaceTemplate(this.accessApp(),this.point).getMenu());
	}

	@Override
	protected MapTemplate establishTemplate() {
		MapTemplate template = MapInstrument_Template.findTemplateInCells(this.cell, this.accessApp().accessMapView());
		// A template under the click counts only if the player's template commands say it is
		// actionable; otherwise no template submenu appears.
		return template != null && this.accessApp().getTemplateCommands().isActionable(template) ? template : null;
	}

}
