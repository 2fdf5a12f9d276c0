/*
 * Reports a point as inside a polygon whenever isPointInBounds accepts it.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.geometry.Polygon;

final class PartialCheck implements ISpatialCheck {

	public boolean inPolygon(Polygon p, double x, double y) {
		if (p.isPointInBounds(x, y))
			return true;
		return false;
	}
}
