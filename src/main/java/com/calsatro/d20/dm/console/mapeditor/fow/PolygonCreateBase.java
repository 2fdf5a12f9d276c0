/*
 * Contract for shape templates: create a named polygon, report a translation, and read or set the
 * scale used to size it.
 */
package com.calsatro.d20.dm.console.mapeditor.fow;

import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Polygon;

import java.awt.geom.Point2D;

public interface PolygonCreateBase {
	Polygon createAndName(Knot.Provider provider);
	Point2D.Double translation();
	float peekScale();
	void pokeScale(float scale);
}
