/*
 * A serializable 2D point with an integer id and a count of attached segments; its active and
 * segment flags are transient, so serialization drops them. Ids come from a Provider, and
 * TrivialProvider hands out 0, 1, 2 and so on from its own counter.
 */
package com.calsatro.d20.common.geometry;

import java.awt.geom.Point2D;
import java.io.Serializable;

public class Knot implements Serializable
{
	private static final int FACTOR = 1000;

	private static final long serialVersionUID = 8460642512868447451L;

	static public interface Provider
	{
		int generateKnotId();
	}

	static public class TrivialProvider implements Provider
	{
		private int _id = 0;

		@Override
		public int generateKnotId()
		{
			return _id++;
		}
	}


	private final Point2D.Double _p;
	private transient boolean _active;
	private transient boolean _partSegment;
	private int _id;
	private int _count;

	@Deprecated
	public Knot()
	{
		_p = new Point2D.Double();
		_active = false;
		_partSegment = false;
		_count = 0;
	}

	public Knot( Knot knot )
	{
		// Copies position and id only; the segment count and flags start at their defaults.
		this();
		setKnot(knot.X(), knot.Y());
		setId(knot.getId());
	}

	public Knot( double x, double y )
	{
		this();
		setKnot(x, y);
	}

	@Deprecated
	public int getCount()
	{
		return _count;
	}

	@Deprecated
	public void setCount( int count )
	{
		_count = count;
	}

	public void segmentAssociated()
	{
		_count++;
	}

	public void segmentDisAssociated()
	{
		_count--;

		// Clamped at zero, so extra disassociations cannot make the count negative.
		if (_count < 0)
		{
			_count = 0;
		}
	}

	public boolean isLeaf()
	{
		// Zero or one attached segment makes a leaf.
		return _count < 2;
	}

	public double X()
	{
		return _p.getX();
	}

	public double Y()
	{
		return _p.getY();
	}

	public int getId()
	{
		return _id;
	}

	public void setId( int id )
	{
		_id = id;
	}

	public Point2D.Double getPoint()
	{
		// Returns the live point, so changes made through it move the knot.
		return _p;
	}

	public void setPoint( Point2D.Double p )
	{
		// Copies the coordinates, so the knot does not share the caller's point.
		setKnot(p.x, p.y);
	}

	public void setKnot( double x, double y )
	{
		_p.setLocation(x, y);
	}

	public void pokeKnot( Knot k )
	{
		setKnot(k.X(), k.Y());
	}

	public Knot copyKnot()
	{
		return new Knot(this);
	}

	public void translateBy( Point2D p )
	{
		setKnot(_p.getX() + p.getX(), _p.getY() + p.getY());
	}

	public boolean isActive()
	{
		return _active;
	}

	public void activate()
	{
		_active = true;
	}

	public void deactivate()
	{
		_active = false;
	}

	public boolean isPartOfSegment()
	{
		return _partSegment;
	}

	public void makeAsPartOfSegment( boolean b )
	{
		_partSegment = b;
	}

	/**
	 * Overloads rather than overrides Object.equals, so id matching applies only when the
	 * argument's static type is Knot.
	 */
	public boolean equals( Knot knot )
	{
		return (_id == knot.getId());
	}

	public boolean areEqual( Knot knot )
	{
		// Compares positions with MathUtilities.areEqual and ignores ids.
		return (MathUtilities.areEqual(_p.x, knot.getPoint().x) && MathUtilities.areEqual(_p.y, knot.getPoint().y));
	}

	public String toString()
	{
		return _id + ":[" + _p.getX() + " , " + _p.getY() + "]";
	}
}
