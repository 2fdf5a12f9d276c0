/*
 * Builds the DM's "Place Light" submenu from fixed radius presets given in grid squares. Each
 * CreatePresetAction turns its radii into map units with the grid scale and builds its label with
 * formatUnits when it is constructed. When chosen, it builds a Light, places it at the vertex
 * coordinate of the click and adds it to the current map's lights. updateLights then refreshes the
 * fog-of-war console and redraws the floor.
 */
package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.fow.Console_FogOfWar;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

public class MapMenu_PlaceLight extends MapMenu_Submenu{


	/**
	 * Sentinel for a preset that has only one radius, checked against the second radius.
	 */
	private static final int NO_RADIUS = -1;
	private static final int NO_OUTLINE = -1;
	private final static Color FILL_INNER = new Color(255, 255, 204, 22);
	private final static Color OUTLINE_INNER = new Color(120, 120, 120, 200);
	private final static Color FILL_OUTER = null;
	private final static Color OUTLINE_OUTER = new Color(0, 0, 0, 0);



	public MapMenu_PlaceLight(DM abstractApp, Point at) {
		super(abstractApp, at);
	}

	/**
	 * Refreshes the Console_FogOfWar in the "Draw Tools" gump, then marks the map view's buffer
	 * dirty and repaints the floor, so a newly added light shows up.
	 */
	private static void updateLights(DM dm) {
		FixedTabGump tools = dm.accessMenu().accessTools("Draw Tools");
		Console_FogOfWar fogOfWar = tools.accessConsole(Console_FogOfWar.class);
		fogOfWar.refresh();
		GenericMapView<?> mapView = dm.accessMapView();
		mapView.makeBufferDirty();
		mapView.repaintFloor();
	}



	@Override
	public void build() {
		menu = new JMenu("Place Light");
		// Each row is {first radius, second radius} in grid squares, and NO_RADIUS in the second
		// slot means the preset has a single radius.
		int[][] presets = {
				{ 1, NO_RADIUS },
				{ 1, 2 },
				{ 2, NO_RADIUS },
				{ 2, 4 },
				{ 3, 6 },
				{ 4, NO_RADIUS },
				{ 4, 8 },
				{ 6, NO_RADIUS },
				{ 6, 12 },
				{ 8, NO_RADIUS },
				{ 8, 16 },
				{ 12, NO_RADIUS },
				{ 12, 24 },
				{ 24, NO_RADIUS },
				{ 24, 48 } };

		for (int i = 0; i < presets.length; i++) {
			int[] radii = presets[i];
			menu.add(D20LF.Mn.menuItem(new CreatePresetAction(point, radii[0], radii[1])));
		}
	}

	private class CreatePresetAction
			extends AbstractAction {

		private final int _radius1;
		private final int _radius2;
		private Point point;
		private String _name;

		CreatePresetAction(Point lication, int radius1, int radius2) {
			this.point = lication;
			StringBuilder name = new StringBuilder();
			DM dm = (DM) abstractApp;
			String r1 = "";
			String r2 = "";
			// With a grid scale of 5, preset {2, 4} becomes radii 10 and 20 with the label
			// formatUnits(10) + " / " + formatUnits(20), while {2, NO_RADIUS} gets the label
			// formatUnits(10) + " / -".
			r1 = dm.formatUnits(radius1 * dm.accessMapView().getGridScale());
			name.append(r1);
			radius1 *= dm.accessMapView().getGridScale();
			name.append(" / ");
			// The sentinel is checked before scaling and is never multiplied, so a value of -1
			// still equals NO_RADIUS in the later checks.
			if (radius2 != NO_RADIUS) {
				r2 = dm.formatUnits(radius2 * dm.accessMapView().getGridScale());
				name.append(r2);
				radius2 *= dm.accessMapView().getGridScale();
			} else
				name.append('-');
			putValue(NAME, name.toString());
			this._radius1 = radius1;
			this._radius2 = radius2;
			// _name becomes the light's name and, unlike the menu label, has no " / -" suffix for
			// single-radius presets.
			_name = r1;
			if (_radius2 != NO_RADIUS)
				_name = _name + " / " + r2;
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			Light light = new Light();
			light.setName(_name);
			light.setFill(FILL_INNER);
			light.setRing(OUTLINE_OUTER);
			light.setRadius(_radius1);
			light.setUseGradient(abstractApp.accessPreferences().accessBoolean("enableFOWUseGradients"));
			Color[] gradientColors = light.getGradientColors();
			float p1, p2;
			// A single-radius light keeps _radius1 and gradient points 10 and 90. A two-radius
			// light takes _radius2 as its radius, gets an inner ring and has gradient points 45
			// and 55.
			if (_radius2 == NO_RADIUS) {
				p1 = .1f;
				p2 = .9f;
				light.setGP1(p1 * 100);
				light.setGP2(p2 * 100);
			} else {
				light.setRadius(_radius2);
				light.setInnerRing(OUTLINE_INNER);
				p1 = .45f;
				p2 = .55f;
				light.setGP1(p1 * 100);
				light.setGP2(p2 * 100);
			}
			// The gradient is rebuilt from the stored points, using the colors read before the
			// radius and points were set.
			light.setGradient(light.getGP1(), light.getGP2(), gradientColors);
			// Turns the pixel click into the map view's vertex coordinate, and that becomes the
			// light's position.
			point = abstractApp.accessMapView().getVertexCoord(this.point, false);
			light.setPosition(new Point2D.Double(point.getX(), point.getY()));
			DMMapModel map = ((DM) abstractApp).accessMaps().accessCurrentMap();
			// When there is no current map, the light is dropped and nothing is redrawn.
			if (null != map) {
				LinkedList<Light> lightsOnMap = map.getLights();
				lightsOnMap.add(light);
				light.setVisible(true);
				updateLights((DM) abstractApp);
			}
		}
	}


}
