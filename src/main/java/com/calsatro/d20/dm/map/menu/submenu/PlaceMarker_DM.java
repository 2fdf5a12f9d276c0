/*
 * Builds one map context-menu entry per given preset marker, labelled with the preset's name;
 * choosing it places a copy of that preset at the clicked spot as a "DM" marker. The clicked pixel
 * point is captured when the menu is built and is only turned into map coordinates when the entry
 * fires. After that the copy gets a name worked out from the map, is handed to the app, and the
 * map view is refreshed.
 */
package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF.Mn;
import com.calsatro.d20.common.console.Console_MapMarker_Abstract;
import com.calsatro.d20.common.map.MapMarker;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class PlaceMarker_DM extends MapMenu_PlaceMarker {
	public PlaceMarker_DM(AbstractApp abstractApp,
			                      Point point) {
		super(abstractApp, point);
	}
	
	@Override
	protected JMenuItem createPlacemarkerAction( MapMarker mapMarker ){
		return Mn.menuItem(new CreatePresetAction(super.point,mapMarker));
	}

	private class CreatePresetAction extends AbstractAction {		

		private Point point;
		private MapMarker mapMarker;
		
		CreatePresetAction( Point point, MapMarker mapMarker ){
			super();			
			this.point = point;
			this.mapMarker = mapMarker;
			putValue(NAME, mapMarker.getName());
		}
		

		@Override
		public void actionPerformed(ActionEvent ae) {
			try {
				// Deep-copying through serialization leaves the preset untouched, so the same
				// preset can be placed again.
				MapMarker newclone = ObjectLibrary.deepCloneUsingSerialization(mapMarker);
				Point2D.Float at = abstractApp.accessMapView().resolveMapLocationFromPixelLocation(this.point);
				newclone.setX(at.x);
				newclone.setY(at.y);
				newclone.setType(abstractApp.accessUsername());
				newclone.setType("DM");
				
				// The name is worked out against the current map from the original preset, not
				// from the clone.
				newclone.setName(Console_MapMarker_Abstract.findName(abstractApp.accessMapView().accessMap(), mapMarker));
				abstractApp.modifyMapMarker(null, newclone);
				abstractApp.accessMapView().refresh();
				
			} catch (UserVisibleException e) {				
				// A UserVisibleException from any step skips the remaining steps and is only
				// printed, so the action never passes it on.
				e.printStackTrace();
			}			
			
		}
	}
	
}
