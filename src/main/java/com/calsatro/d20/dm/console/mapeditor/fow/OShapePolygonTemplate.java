/*
 * Builds an O-shaped polygon at the origin, sized by the full scale rather than half, and named
 * "O".
 */
package com.calsatro.d20.dm.console.mapeditor.fow;

import com.calsatro.d20.common.geometry.Geometry;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Polygon;

public class OShapePolygonTemplate extends AbstractPolygonCreateBase {
	@Override
	public Polygon create(Knot.Provider provider) {
		return Geometry.createOShape(0.0, 0.0, peekScale(), provider);
	}

	@Override
	protected String getName() {
		return "O";
	}
}
