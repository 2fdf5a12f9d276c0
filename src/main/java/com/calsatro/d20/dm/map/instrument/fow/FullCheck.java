/*
 * Checks the polygon's bounds first, and runs the point-in-polygon test only for points inside
 * those bounds.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.geometry.Polygon;

final class FullCheck implements ISpatialCheck {
    @Override
    public boolean inPolygon(final Polygon polygon, final double x, final double y) {
        if (polygon.isPointInBounds(x, y) && polygon.isPointInPolygon(x, y)) {
			return true;
        }
        return false;
    }
}
