/*
 * Template that creates an angle shape at the origin, sized by the current scale, and names it
 * "Angle".
 */
package com.calsatro.d20.dm.console.mapeditor.fow;

import com.calsatro.d20.common.geometry.Geometry;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Polygon;

public class AnglePolygonTemplate extends AbstractPolygonCreateBase {

	@Override
	public Polygon create(Knot.Provider provider) {
		return Geometry.createAngle(0, 0, peekScale(), provider);
	}

	@Override
	protected String getName() {
		return "Angle";
	}
}
