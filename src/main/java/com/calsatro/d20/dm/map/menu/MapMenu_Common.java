/*
 * The base of the map's right-click popup menu. The constructor stores the app and the clicked
 * point, converts the point to a cell, and then calls the subclass's build. build creates the menu
 * and fills it, typically calling detectUnderClick to find the marker and template under the click
 * and buildInstrumentMenu to add their submenus. Because build runs inside this constructor,
 * before any subclass constructor body, subclasses cannot rely on their own constructor having set
 * state.
 */
package com.calsatro.d20.dm.map.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.instrument.MapInstrument_MapMarker;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.menu.submenu.instrument.SubMenu_MapMarker;
import com.calsatro.d20.dm.map.menu.submenu.instrument.SubMenu_MapTemplate;

import java.awt.Point;
import java.util.List;

import javax.swing.JPopupMenu;

public abstract class MapMenu_Common {

	public MapMenu_Common(Point point, AbstractApp abstractApp) {
		super();
		this.abstractApp = abstractApp;
		this.point = point;
		// The cell may be null; the DM subclass checks for null before using it.
		this.cell = abstractApp.accessMapView().getCellCoord(point, false);
		build();
	}

	public Point getPoint() { return this.point; }
	public void setPoint(Point point) { this.point = point; }
	protected AbstractApp accessApp() { return this.abstractApp; }

	protected abstract void build();

	protected void detectUnderClick() {
		this.markerUnderClick = establishMarker();
		this.templateUnderClick = establishTemplate();
	}

	protected MapTemplate establishTemplate() {
		return MapInstrument_Template.findTemplateInCells(this.cell, this.abstractApp.accessMapView());
	}

	protected void buildInstrumentMenu() {		// select/edit tokens and other markers
		// A DM gets the marker submenu for any marker. Other users get it only for markers they
		// own that have a non-empty description.
		if (this.markerUnderClick != null && (this.markerUnderClick.ownedBy(accessApp().accessUsername()) || accessApp() instanceof DM) && (accessApp() instanceof DM || (null != this.markerUnderClick.getDescription() && !this.markerUnderClick.getDescription().isEmpty()))){
			this.menu.add(new SubMenu_MapMarker(this.accessApp(),this.point,this.markerUnderClick).getMenu());
		}
		if(this.templateUnderClick != null) {
			this.menu.add(new SubMenu_MapTemplate(this.accessApp(),this.point,this.templateUnderClick).getMenu());
		}
	}

	private MapMarker establishMarker() {
		// Returns the first marker found at the point, or null when the list is empty.
		final List<MapMarker> markers = MapInstrument_MapMarker.findMarker(accessApp().accessMapView(), this.point);
		for (MapMarker marker : markers) {
			return marker;
		}
		return null;
	}

	/**
	 * Stays null until a subclass's build assigns the menu.
	 */
	public JPopupMenu getMenu() { return this.menu; }

	protected JPopupMenu menu;
	protected Point point;
	protected Point cell;
	protected MapMarker markerUnderClick;
	protected MapTemplate templateUnderClick;
	private AbstractApp abstractApp;

}
