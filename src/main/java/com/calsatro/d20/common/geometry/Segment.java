/*
 * Holds one polygon edge as references to two shared knots, its blocking type, a cached unit
 * normal and two transient flags that the shadow code sets on each pass. The normal is computed
 * from the knots' current points only when calcNormal runs, which happens at construction and
 * whenever a caller asks. Moving a knot, or replacing one through setSegStart or setSegEnd, leaves
 * getNormal unchanged until calcNormal is called again. Edge type and normal are serialized; the
 * active flag and type code are transient and come back as false and 0.
 */
package com.calsatro.d20.common.geometry;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * One edge of a polygon, joining two of its knots. The knots are shared with the polygon, so
 * moving a knot moves every segment that uses it. Points are in the polygon's local space.
 */
public class Segment implements Serializable
{
	private static final long serialVersionUID = -3307741584738632216L;

	/**
	 * Whether the edge blocks light. Transparent edges cast no shadow.
	 */
	public enum EdgeType
	{
		OPAQUE, TRANSPARENT
	}

	private Knot _start;
	private Knot _end;
	/**
	 * May be null in segments read from older serialized data, so read it through getEdgeType,
	 * which maps null to OPAQUE.
	 */
	private EdgeType _edgeType;
	/**
	 * Final and updated in place by calcNormal, so a caller holding the object from getNormal sees
	 * later recalculations.
	 */
	private final Point2D.Double _normal;
	private transient boolean _active;

	/**
	 * Scratch code written by the shadow caster on each pass: 0 faces the light, 1 is in line
	 * with it, 2 is occluded and 3 is out of reach.
	 */
	public transient int type;

	/**
	 * An empty segment with two knots at the origin.
	 */
	public Segment()
	{
		this(new Knot(0.0, 0.0), new Knot(0.0, 0.0));
	}

	public Segment( Knot start, Knot end )
	{
		_start = start;
		_end = end;
		_edgeType = EdgeType.OPAQUE;
		_normal = new Point2D.Double();
		_active = false;
		type = 0;
		calcNormal();
	}

	public Knot getSegStart()
	{
		return _start;
	}

	public Knot getSegEnd()
	{
		return _end;
	}

	public void setSegStart( Knot start )
	{
		_start = start;
	}

	public void setSegEnd( Knot end )
	{
		_end = end;
	}

	/**
	 * The live point of the start knot.
	 */
	public Point2D.Double peekStartPoint()
	{
		return _start.getPoint();
	}

	public Point2D.Double peekEndPoint()
	{
		return _end.getPoint();
	}

	public double computeLength()
	{
		return _start.getPoint().distance(_end.getPoint());
	}

	/**
	 * The unit vector at right angles to the edge, turned a quarter from the start-to-end
	 * direction: an edge along +x has the normal (0,-1).
	 */
	public void calcNormal()
	{
		double dx = _end.X() - _start.X();
		double dy = _end.Y() - _start.Y();
		double length = Math.sqrt(dx * dx + dy * dy);
		// A zero-length edge, with both knots at one point, gets the zero vector instead of a
		// division by zero.
		if (length == 0.0)
		{
			_normal.setLocation(0.0, 0.0);
		}
		else
		{
			// E.g. start (0,0), end (3,4): dx 3, dy 4, length 5, normal (0.8,-0.6).
			_normal.setLocation(dy / length, -dx / length);
		}
	}

	public Point2D.Double getNormal()
	{
		return _normal;
	}

	public EdgeType getEdgeType()
	{
		// Older files carry no edge type.
		return (_edgeType == null) ? EdgeType.OPAQUE : _edgeType;
	}

	public void setEdgeType( EdgeType edgeType )
	{
		_edgeType = edgeType;
	}

	public boolean isOpaque()
	{
		return getEdgeType() == EdgeType.OPAQUE;
	}

	public void toggleOpaque()
	{
		// Goes through isOpaque, so a null type from older data counts as opaque and toggles to
		// TRANSPARENT.
		_edgeType = isOpaque() ? EdgeType.TRANSPARENT : EdgeType.OPAQUE;
	}

	public boolean isSegmentActive()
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

	/**
	 * True when the segment joins the two knots, in either direction.
	 */
	public boolean joins( Knot a, Knot b )
	{
		// Compares knots by identity, not by position: two distinct knots at the same point do not
		// match.
		return (_start == a && _end == b) || (_start == b && _end == a);
	}

	public String toString()
	{
		return "Segment[" + _start + " -> " + _end + ", " + getEdgeType() + "]";
	}

//-----UNSAFE [begin]

	@Deprecated
	public void setNormal( Point2D.Double normal )
	{
		_normal.setLocation(normal);
	}

//-----UNSAFE [end]
}
