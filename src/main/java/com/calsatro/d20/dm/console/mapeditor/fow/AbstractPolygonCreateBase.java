/*
 * Base for polygon templates. createAndName builds the shape through the subclass's create, then
 * stamps the template's name and type on it. The scale set with pokeScale is kept here for create
 * to read. It starts at 1, the type defaults to MASK and the translation defaults to zero.
 */
package com.calsatro.d20.dm.console.mapeditor.fow;

import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Polygon;

import java.awt.geom.Point2D;

abstract class AbstractPolygonCreateBase implements PolygonCreateBase {

	private float _scale = 1f;

	protected abstract String getName();

	final public Polygon createAndName(Knot.Provider provider) {
		Polygon p = create(provider);
		p.setName(getName());
		p.setType(peekType());
		return p;
	}
	
	/**
	 * Create a Polygon of this template's shape.
	 * @param provider A knot provider
	 * @return A Polygon
	 */
	public abstract Polygon create(Knot.Provider provider);
	
	public Point2D.Double translation() {
		return new Point2D.Double(0, 0);
	}
	
	public float peekScale() {
		return _scale;
	}
	
	public void pokeScale(float scale) {
		_scale = scale;
	}
	
	public String toString() {
		return getName();
	}

	public Polygon.Types peekType() {
		return Polygon.Types.MASK;
	}
}
