/*
 * Tests whether point (x, y) lies in a polygon; FullCheck implements it.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.geometry.Polygon;

interface ISpatialCheck {
    boolean inPolygon(Polygon polygon, double x, double y);
}
