/*
 * Template that creates a circle at the origin, named "Circle", offset by half a unit on each
 * axis.
 */
package com.calsatro.d20.dm.console.mapeditor.fow;

import com.calsatro.d20.common.geometry.Geometry;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Polygon;

import java.awt.geom.Point2D;

public class CirclePolygonTemplate extends AbstractPolygonCreateBase {

	@Override
	public Polygon create(Knot.Provider provider) {
		// Halving the scale treats it as a diameter. For example, scale 1 gives a radius of 0.5,
		// the same half unit that translation returns for each axis.
		return Geometry.createCircle(0, 0, peekScale() / 2, 20, provider);
	}

	@Override
	protected String getName() {
		return "Circle";
	}

	@Override
	public Point2D.Double translation() {
		return new Point2D.Double(.5, .5);
	}
}
