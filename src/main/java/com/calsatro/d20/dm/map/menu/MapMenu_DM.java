/*
 * The DM's popup menu. It is filled in this order: entries for what lies under the click, a place
 * section, a selection submenu and an Options item. On top of the common marker and template
 * entries, it adds submenus for a light, an item or a floor paint found at the click.
 */
package com.calsatro.d20.dm.map.menu;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.d20.dm.map.instrument.MapInstrument_FloorPainter;
import com.calsatro.d20.dm.map.instrument.fow.LightMode;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_FoW;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_MapPing;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_Paint;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_PlaceLight;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_PlaceTemplate;
import com.calsatro.d20.dm.map.menu.submenu.PlaceMarker_DM;
import com.calsatro.d20.dm.map.menu.submenu.instrument.SubMenu_Item;
import com.calsatro.d20.dm.map.menu.submenu.instrument.SubMenu_Light;
import com.calsatro.d20.dm.map.menu.submenu.instrument.SubMenu_Paint;
import com.calsatro.d20.dm.map.menu.submenu.instrument.SubMenu_Selection;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

public class MapMenu_DM extends MapMenu_Common {

	public MapMenu_DM(Point point, DM abstractApp) {
		super(point, abstractApp);
	}

	@Override
	protected void build() {
		detectUnderClick();
		this.menu = new JPopupMenu();
		buildInstrumentMenu();
		buildPlaceMenu();
		buildSelection();
		buildOptions();
	}

	@Override
	protected void buildInstrumentMenu() {		// select/edit tokens and other markers
		super.buildInstrumentMenu();
		if (this.lightUnderClick != null) {
			this.menu.add(new SubMenu_Light(accessApp(),this.point,this.lightUnderClick).getMenu());
		}
		if (this.itemUnderClick != null) {
			this.menu.add(new SubMenu_Item(accessApp(),this.point,this.itemUnderClick).getMenu());
		}
		// A paint id of 0 adds no paint submenu.
		if (this.cellPaintId != 0) {
			this.menu.add(new SubMenu_Paint(accessApp(),this.point,this.cellPaintId).getMenu());
		}
	}

	private void buildSelection() {
		this.menu.addSeparator();
		this.menu.add(new SubMenu_Selection(accessApp(), this.point).getMenu());
	}

	private void buildOptions() {
		this.menu.addSeparator();
		this.menu.add(D20LF.Mn.menuItem(new AbstractAction("Options") {
			@Override
			public void actionPerformed(ActionEvent ea) { MapMenu_DM.this.accessApp().accessTabletop().toggleGump(MapMenu_DM.this.accessApp().accessMenu().accessOptions()); }
		}));
	}

	@Override
	protected DM accessApp() { return (DM)super.accessApp(); }

	private void buildPlaceMenu() {
		// A separator is added only when instrument entries already precede it.
		if (this.menu.getComponents().length != 0) {
			this.menu.addSeparator();
		}
		this.menu.add(new MapMenu_MapPing(this.accessApp(), this.point).getMenu());
		this.menu.addSeparator();
		this.menu.add(new PlaceMarker_DM(this.accessApp(),this.point).getMenu());
		this.menu.add(new MapMenu_PlaceTemplate(this.accessApp(),this.point).getMenu());
		this.menu.add(new MapMenu_PlaceLight(this.accessApp(),getPoint()).getMenu());
		this.menu.add(new MapMenu_Paint(this.accessApp(),this.point).getMenu());
		this.menu.addSeparator();
		this.menu.add(new MapMenu_FoW(this.accessApp(),this.point).getMenu());
	}

	@Override
	protected void detectUnderClick() {
		// With no cell, the marker, template, item and paint stay at their defaults of null and 0.
		// The light is still looked up, because that search uses the pixel point rather than the
		// cell.
		if(this.cell != null) {
			super.detectUnderClick();
			this.itemUnderClick = (ItemInPlay) accessApp().accessMapView().accessMap().getItem(this.cell);
			// The floor array is indexed by row first, then column.
			this.cellPaintId = MapInstrument_FloorPainter.peekFloor(accessApp().accessMapView())[this.cell.y][this.cell.x];
		}
		this.lightUnderClick = LightMode.findLight(this.point.x, this.point.y, (DMMapView)accessApp().accessMapView());
	}

	protected short cellPaintId;
	protected ItemInPlay itemUnderClick;
	protected Light lightUnderClick;

}
