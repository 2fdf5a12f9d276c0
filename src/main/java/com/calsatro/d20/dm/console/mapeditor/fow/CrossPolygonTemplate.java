/*
 * Creates a cross-shaped region at the origin, sized from the template's scale, with its knots
 * taken from the given provider.
 */
package com.calsatro.d20.dm.console.mapeditor.fow;

import com.calsatro.d20.common.geometry.Geometry;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Polygon;

public class CrossPolygonTemplate extends AbstractPolygonCreateBase {
	@Override
	public Polygon create(Knot.Provider provider) {
		// A cross spans three arm widths, so each arm is a third of the scale and the whole shape
		// is as wide as the scale, e.g. scale 3 gives arms 1 wide.
		return Geometry.createCross(0f, 0f, peekScale() / 3f, provider);
	}

	@Override
	protected String getName() {
		// The name this template is listed under.
		return "Cross";
	}
}
