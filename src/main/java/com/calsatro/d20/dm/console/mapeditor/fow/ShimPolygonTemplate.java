/*
 * Builds a door-shaped shim polygon at the origin, sized by the full scale. The JavaFX orientation
 * given to the constructor picks the shape and the name. peekType reports DOOR instead of the
 * inherited type.
 */
package com.calsatro.d20.dm.console.mapeditor.fow;

import com.calsatro.d20.common.geometry.Geometry;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Polygon;

import javafx.geometry.Orientation;

public class ShimPolygonTemplate extends AbstractPolygonCreateBase {

	/**
	 * Any orientation other than HORIZONTAL is named "Door (V)", though it is still passed to
	 * createShim as given.
	 */
	public ShimPolygonTemplate(final Orientation o) {
		_o = o;
	}

	// FIELDS
	private final Orientation _o;

	// POLYGON TEMPLATE

	@Override
	protected String getName() {
		return (_o == Orientation.HORIZONTAL) ? "Door (H)" : "Door (V)";
	}
	
	@Override
	public Polygon create(Knot.Provider provider) {
		return Geometry.createShim(0.0, 0.0, this.peekScale(), _o, provider);
	}

	@Override
	public Polygon.Types peekType() {
		return Polygon.Types.DOOR;
	}
}
