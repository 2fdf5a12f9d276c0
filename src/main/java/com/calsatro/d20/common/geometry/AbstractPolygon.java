/*
 * Holds the state shared by serializable polygon regions: a display name, group and z-order, plus
 * cached bounds, extents and a picking rectangle that subclasses fill in through calcBounds and
 * calcExpandedBounds. Equality and hashing both read name, group and the cached bounds, so an edit
 * to the shape changes equality only once the cached bounds are recomputed.
 */
package com.calsatro.d20.common.geometry;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

public abstract class AbstractPolygon implements Serializable
{
	private static final long serialVersionUID = 968770497724117634L;

	///////////////////////////////////
	// bounds calculation
	public abstract Rectangle2D calcExpandedBounds();
	public abstract Rectangle2D calcBounds();

	///////////////////////////////////
	// member vars
	protected int _knotIconSize;

	protected Rectangle2D _pickingRectangle;

	protected Point2D _minExtent;
	protected Point2D _maxExtent;

	protected Rectangle2D _bounds;
	protected Rectangle2D _expandedBounds;

	private String _name;
	private String _group;
	private int _zorder;

	///////////////////////////////////
	//constructor
	protected AbstractPolygon()
	{
		// Knot icon size starts at 10 and nothing here changes it; getKnotSize only reads it.
		_knotIconSize = 10;
		_pickingRectangle = new Rectangle2D.Double();
		_minExtent = new Point2D.Double();
		_maxExtent = new Point2D.Double();
		_bounds = new Rectangle2D.Double();
		_expandedBounds = new Rectangle2D.Double();
		// New regions start named "Region" with an empty group, so equals can call equals on both
		// fields right away.
		_name = "Region";
		_group = "";
		_zorder = 0;
	}

	public int getKnotSize()
	{
		return _knotIconSize;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	public void setGroup(String group)
	{
		_group = group;
	}

	public String getGroup()
	{
		return _group;
	}

	public void setZOrder(int zorder)
	{
		_zorder = zorder;
	}

	public int getZOrder()
	{
		return _zorder;
	}

	public boolean equals(Object o)
	{
		if (o instanceof AbstractPolygon)
		{
			AbstractPolygon p = (AbstractPolygon) o;

			if (!_name.equals(p._name))
				return false;

			if (!_group.equals(p._group))
				return false;

			// Bounds compare by value, so two regions with the same name, group and rectangle are
			// equal even if their knots differ.
			if (!_bounds.equals(p._bounds))
				return false;

			return true;
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// Uses the same three fields as equals, so equal regions hash alike; z-order is left out
		// of both.
		int result = (_name != null ? _name.hashCode() : 0);
		result = 31 * result + (_group != null ? _group.hashCode() : 0);
		result = 31 * result + (_bounds != null ? _bounds.hashCode() : 0);
		return result;
	}
}
