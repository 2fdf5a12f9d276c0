/*
 * Builds a hexagon at the origin with radius half the current scale, offset by a translation of
 * (0.5, 0.5) and named "Hexagon".
 */
package com.calsatro.d20.dm.console.mapeditor.fow;

import com.calsatro.d20.common.geometry.Geometry;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Polygon;

import java.awt.geom.Point2D;

public class HexagonPolygonTemplate extends AbstractPolygonCreateBase {
	@Override
	public Polygon create(Knot.Provider provider) {
		return Geometry.createHexagon(0f, 0f, peekScale() / 2, provider);
	}

	@Override
	protected String getName() {
		return "Hexagon";
	}

	@Override
	public Point2D.Double translation() {
		return new Point2D.Double(0.5, 0.5);
	}
}
