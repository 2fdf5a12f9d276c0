/*
 * Editable outline for map regions: an ordered list of knots joined by segments, with a
 * translation that places local coordinates on the map and an anchor that scaling keeps in
 * proportion. Most knot edits change the knot list and then call rebuildSegments, which recreates
 * every segment from the knot order, carries over edge types, and refreshes normals and bounds;
 * appendKnot and close instead add segments one at a time. Bounds are cached in inherited fields
 * and are only as current as the last calcBounds. Picking subtracts the translation to reach local
 * space and measures in cells, converted from view pixels.
 */
package com.calsatro.d20.common.geometry;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.map.ColorProvider;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A fog-of-war region, wall, door or edge. Knots are kept in local space; the translation places
 * them on the map, so world = local + translation. Segments join consecutive knots and, once
 * closed, the last knot back to the first. The anchor is the local point that rotation and scaling
 * turn about.
 * <p>
 * "Visible" means the region is in force: a visible mask hides what lies beneath it, a visible
 * door is shut. An invisible region is revealed, or open.
 */
public class Polygon extends AbstractPolygon
{
	private static final long serialVersionUID = -4546278339617593557L;

	/**
	 * What the polygon stands for. Walls, doors and edges cast shadows from their segments; masks
	 * hide their whole area.
	 */
	public enum Types
	{
		/**
		 * The order matters: next() cycles through this sequence.
		 */
		WALL, DOOR, EDGE, MASK;

		/**
		 * The next type in declaration order, wrapping from MASK to WALL.
		 */
		public Types next()
		{
			Types[] all = values();
			// The modulo wraps the last value around: MASK, ordinal 3, gives 4 % 4 = 0, which is
			// WALL.
			return all[(ordinal() + 1) % all.length];
		}

		/**
		 * Outline colours by type, for drawing segments while regions are edited.
		 */
		public static ColorProvider segmentColorProvider()
		{
			return new ColorProvider()
			{
				@Override
				public Color apply( Polygon p )
				{
					switch (p.getType())
					{
						case WALL:
							return D20LF.C.Map.wall();
						case DOOR:
							return Color.ORANGE;
						case EDGE:
							return Color.CYAN;
						// MASK reaches this branch.
						default:
							return D20LF.C.Map.mask();
					}
				}
			};
		}
	}

	/**
	 * Side of the square, in view pixels, within which a knot is under the cursor.
	 */
	private static final double PICK_PIXELS = 8.0;

	/**
	 * The knot order defines the outline. Segments hold these same Knot objects, so moving a knot
	 * moves its segments.
	 */
	private final LinkedList<Knot> _knots;
	/**
	 * Kept in step with _knots: each segment joins consecutive knots, and when _closed is set the
	 * closing segment from the last knot to the first comes last.
	 */
	private final LinkedList<Segment> _segments;
	private final Point2D.Double _translation;
	private final Point2D.Double _anchor;
	private Types _type;
	private boolean _closed;
	private boolean _visible;
	private boolean _shadow;
	private boolean _translationLock;
	private boolean _showLabel;
	private boolean _publicLabel;
	private boolean _autoGen;
	private double _heightElevation;
	private double _heightSize;
	/**
	 * Transient, so edit mode is not serialized and reads back as false.
	 */
	private transient boolean _editMode;

	public Polygon()
	{
		super();
		_knots = new LinkedList<Knot>();
		_segments = new LinkedList<Segment>();
		_translation = new Point2D.Double();
		_anchor = new Point2D.Double();
		_type = Types.MASK;
		_closed = false;
		_visible = true;
		_shadow = false;
		_translationLock = false;
		_showLabel = false;
		_publicLabel = false;
		_autoGen = false;
		_heightElevation = 0.0;
		_heightSize = 0.0;
	}

	public static Polygon instance()
	{
		return new Polygon();
	}

	/**
	 * A copy with new knots and segments, so editing one leaves the other unchanged. Knot ids,
	 * flags, heights, name and group are kept.
	 */
	public Polygon copyPolygon()
	{
		Polygon p = new Polygon();
		p.setName(getName());
		p.setGroup(getGroup());
		p.setZOrder(getZOrder());
		p._type = _type;
		p._visible = _visible;
		p._shadow = _shadow;
		p._translationLock = _translationLock;
		p._showLabel = _showLabel;
		p._publicLabel = _publicLabel;
		p._autoGen = _autoGen;
		p._heightElevation = _heightElevation;
		p._heightSize = _heightSize;
		p._translation.setLocation(_translation);
		p._anchor.setLocation(_anchor);

		// Each copied knot sits at the same index as its original, which is what the segment
		// mapping below relies on.
		for (Knot k : _knots)
		{
			p._knots.add(k.copyKnot());
		}
		for (Segment s : _segments)
		{
			// Each endpoint's index in this polygon picks the copy at that index, so the copy's
			// segments point only at its own knots.
			Segment copy = new Segment(p._knots.get(_knots.indexOf(s.getSegStart())), p._knots.get(_knots.indexOf(s.getSegEnd())));
			copy.setEdgeType(s.getEdgeType());
			p._segments.add(copy);
		}
		// Set directly, because the copied segments already include the closing one and close()
		// would add a second.
		p._closed = _closed;
		p.calcNormals();
		p.calcBounds();
		return p;
	}

	// ---------------------------------
	// knots and segments

	public void addKnot( double x, double y, Knot.Provider provider )
	{
		Knot knot = new Knot(x, y);
		// The id comes from the provider, not from the position.
		knot.setId(provider.generateKnotId());
		appendKnot(knot);
	}

	/**
	 * The knot itself is added, with a fresh id from the provider.
	 */
	public void addKnot( Knot knot, Knot.Provider provider )
	{
		// Any id the knot already had is overwritten.
		knot.setId(provider.generateKnotId());
		appendKnot(knot);
	}

	private void appendKnot( Knot knot )
	{
		// A closed outline is reopened so the new knot joins the end of the run.
		if (_closed)
		{
			// The closing segment is always last in _segments, so removeLast drops it, and both of
			// its knots are told they lost a segment.
			Segment closing = _segments.removeLast();
			closing.getSegStart().segmentDisAssociated();
			closing.getSegEnd().segmentDisAssociated();
			_closed = false;
		}
		// The first knot of an empty polygon gets no segment.
		if (!_knots.isEmpty())
		{
			addSegment(_knots.getLast(), knot);
		}
		_knots.add(knot);
	}

	private Segment addSegment( Knot start, Knot end )
	{
		Segment segment = new Segment(start, end);
		// Both knots are told of the new segment and marked as part of one. rebuildSegments clears
		// these marks before it adds segments again.
		start.segmentAssociated();
		end.segmentAssociated();
		start.makeAsPartOfSegment(true);
		end.makeAsPartOfSegment(true);
		_segments.add(segment);
		return segment;
	}

	/**
	 * Joins the last knot back to the first. Fewer than three knots stay open.
	 */
	public void close()
	{
		// With two knots the closing segment would repeat the only edge, so closing needs three.
		if (_closed || _knots.size() < 3)
		{
			return;
		}
		addSegment(_knots.getLast(), _knots.getFirst());
		_closed = true;
	}

	/**
	 * Turns an open run of knots into a closed outline that runs out and back along the same
	 * points, so a drawn wall line has a segment facing each side. Runs of fewer than two knots
	 * are left as they are.
	 */
	public void applyOpen( Knot.Provider provider )
	{
		if (_closed || _knots.size() < 2)
		{
			return;
		}
		int count = _knots.size();
		// Only the inner knots are copied, since the two ends are already present. For A,B,C,D
		// (count 4) the loop appends C' and B', and close then joins B' back to A.
		for (int i = count - 2; i >= 1; i--)
		{
			Knot back = new Knot(_knots.get(i).X(), _knots.get(i).Y());
			back.setId(provider.generateKnotId());
			appendKnot(back);
		}
		// Any run of three or more knots reaches three here; only a two-knot run, which adds no
		// copies, takes the else branch.
		if (_knots.size() >= 3)
		{
			close();
		}
		else
		{
			// Two knots: the way back is the same line reversed.
			addSegment(_knots.getLast(), _knots.getFirst());
			// Set directly, because close() returns early for fewer than three knots.
			_closed = true;
		}
	}

	public boolean isClosed()
	{
		return _closed;
	}

	/**
	 * The live list of knots, in local space.
	 */
	public LinkedList<Knot> getKnots()
	{
		return _knots;
	}

	public LinkedList<Segment> getSegments()
	{
		// The live list; changes made through it do not pass through rebuildSegments.
		return _segments;
	}

	/**
	 * Copies of the knots, in the same order.
	 */
	public LinkedList<Knot> copyKnots()
	{
		LinkedList<Knot> copies = new LinkedList<Knot>();
		for (Knot k : _knots)
		{
			copies.add(k.copyKnot());
		}
		return copies;
	}

	/**
	 * Rebuilds the segments from the knot order, closed when the polygon was closed.
	 */
	private void rebuildSegments()
	{
		// The old segments are kept so keepEdgeType can copy their edge types onto new segments
		// that join the same knots.
		LinkedList<Segment> old = new LinkedList<Segment>(_segments);
		_segments.clear();
		for (Knot k : _knots)
		{
			// Association counts and segment marks are reset so addSegment counts them again from
			// zero.
			k.setCount(0);
			k.makeAsPartOfSegment(false);
		}
		Knot previous = null;
		for (Knot k : _knots)
		{
			if (previous != null)
			{
				keepEdgeType(old, addSegment(previous, k));
			}
			previous = k;
		}
		if (_closed)
		{
			if (_knots.size() >= 2)
			{
				keepEdgeType(old, addSegment(_knots.getLast(), _knots.getFirst()));
			}
			else
			{
				// A closed flag with fewer than two knots leaves nothing to close, so the polygon
				// is reopened.
				_closed = false;
			}
		}
		calcNormals();
		calcBounds();
	}

	private static void keepEdgeType( LinkedList<Segment> old, Segment segment )
	{
		for (Segment s : old)
		{
			// The first old segment that joins the same pair of knots supplies the edge type. A
			// new segment with no match keeps its default.
			if (s.joins(segment.getSegStart(), segment.getSegEnd()))
			{
				segment.setEdgeType(s.getEdgeType());
				return;
			}
		}
	}

	/**
	 * Adds a knot at the local point between the segment's two knots.
	 */
	public Knot splitSegment( Segment segment, Point2D.Double localAt, Knot.Provider provider )
	{
		int index = _segments.indexOf(segment);
		if (index < 0)
		{
			return null;
		}
		Knot knot = new Knot(localAt.x, localAt.y);
		knot.setId(provider.generateKnotId());

		int endIndex = _knots.indexOf(segment.getSegEnd());
		int startIndex = _knots.indexOf(segment.getSegStart());
		// The closing segment runs from the last knot to the first, so the new knot goes last.
		if (endIndex == 0 && startIndex == _knots.size() - 1)
		{
			// Placed last, it falls between the old last and first knots, which the rebuilt
			// closing segment then joins.
			_knots.addLast(knot);
		}
		else
		{
			// Inserting at the larger index puts the knot between the two ends: for a segment from
			// knot 2 to knot 3 it goes to index 3, and the old knot 3 moves to index 4.
			_knots.add(Math.max(startIndex, endIndex), knot);
		}
		rebuildSegments();
		return knot;
	}

	/**
	 * Removes the knot and joins its neighbours. A closed polygon keeps at least three knots.
	 */
	public boolean deleteKnot( Knot knot )
	{
		// A closed polygon needs four knots before a deletion and an open one needs three, so each
		// still has a valid outline afterwards.
		if (!_knots.contains(knot) || (_closed && _knots.size() <= 3) || _knots.size() <= 2)
		{
			return false;
		}
		_knots.remove(knot);
		rebuildSegments();
		return true;
	}

	/**
	 * Collapses the segment onto its midpoint, merging its two knots into one.
	 */
	public boolean collapseSegment( Segment segment )
	{
		if (!_segments.contains(segment) || (_closed && _knots.size() <= 3) || _knots.size() <= 2)
		{
			return false;
		}
		Knot start = segment.getSegStart();
		Knot end = segment.getSegEnd();
		// The start knot moves to the midpoint and survives with its id, and the end knot is
		// dropped. A start of (0,0) and an end of (2,4) leave one knot at (1,2).
		start.setKnot((start.X() + end.X()) / 2.0, (start.Y() + end.Y()) / 2.0);
		_knots.remove(end);
		rebuildSegments();
		return true;
	}

	/**
	 * Replaces the segment A-B by A-A'-B'-B, where A' and B' are A and B pushed out of the polygon
	 * by distance, square to the segment. The new edge A'-B' is returned.
	 */
	public Segment extrudeSegment( Segment segment, double distance, Knot.Provider provider )
	{
		if (!_segments.contains(segment))
		{
			return null;
		}
		// Recomputed first so the normal matches the knots' current positions.
		segment.calcNormal();
		Knot start = segment.getSegStart();
		Knot end = segment.getSegEnd();
		double nx = segment.getNormal().x;
		double ny = segment.getNormal().y;
		// The normal's side depends on the winding; the edge is pushed away from the inside.
		double mx = (start.X() + end.X()) / 2.0 + nx * 0.01;
		double my = (start.Y() + end.Y()) / 2.0 + ny * 0.01;
		// The probe point lies just past the midpoint along the normal; if it falls inside the
		// closed outline, the normal is reversed. An open outline uses the normal as it is.
		if (_closed && buildLocalPath().contains(mx, my))
		{
			nx = -nx;
			ny = -ny;
		}
		Knot a = new Knot(start.X() + nx * distance, start.Y() + ny * distance);
		Knot b = new Knot(end.X() + nx * distance, end.Y() + ny * distance);
		a.setId(provider.generateKnotId());
		b.setId(provider.generateKnotId());

		int startIndex = _knots.indexOf(start);
		int endIndex = _knots.indexOf(end);
		if (endIndex == 0 && startIndex == _knots.size() - 1)
		{
			// For the closing segment the order becomes last, A', B', first.
			_knots.addLast(a);
			_knots.addLast(b);
		}
		else
		{
			int at = Math.max(startIndex, endIndex);
			if (startIndex < endIndex)
			{
				// Inserting at the same index pushes the earlier insert to the right, so b then a
				// gives start, A', B', end: with start at 1 and end at 2, both go in at index 2.
				_knots.add(at, b);
				_knots.add(at, a);
			}
			else
			{
				// Here the segment runs against the knot order, so the list reads end, B', A',
				// start, which still joins A to A' and B' to B.
				_knots.add(at, a);
				_knots.add(at, b);
			}
		}
		rebuildSegments();
		// rebuildSegments created new Segment objects, so the new edge is found by its two knots.
		for (Segment s : _segments)
		{
			if (s.joins(a, b))
			{
				return s;
			}
		}
		return null;
	}

	/**
	 * Reverses the knot order, which turns every segment and flips its normal.
	 */
	public void reverseOrientation()
	{
		LinkedList<Knot> reversed = new LinkedList<Knot>();
		for (Knot k : _knots)
		{
			// addFirst during a forward walk reverses the order while keeping the same Knot
			// objects.
			reversed.addFirst(k);
		}
		_knots.clear();
		_knots.addAll(reversed);
		rebuildSegments();
	}

	/**
	 * Splits a closed polygon along the chord between two of its knots. This polygon keeps the
	 * run from a to b; the run from b back to a is returned as a new polygon with copied knots,
	 * or null when the knots are neighbours or not both on this polygon.
	 */
	public Polygon splitAlong( Knot a, Knot b, Knot.Provider provider )
	{
		int ia = _knots.indexOf(a);
		int ib = _knots.indexOf(b);
		int n = _knots.size();
		if (!_closed || ia < 0 || ib < 0 || ia == ib)
		{
			return null;
		}
		// Counts the steps forward from a to b: with n 6, ia 1 and ib 4, that is 3. A count of 1
		// or n-1 means the two knots are neighbours around the loop, so the chord would be an
		// existing segment.
		int forward = (ib - ia + n) % n;
		if (forward < 2 || forward > n - 2)
		{
			return null;
		}

		LinkedList<Knot> keep = new LinkedList<Knot>();
		LinkedList<Knot> other = new LinkedList<Knot>();
		// Both walks include a and b, so the two pieces share the chord's ends. With n 6, ia 1 and
		// ib 4, keep holds knots 1 to 4 and other holds 4, 5, 0 and 1.
		for (int i = ia; ; i = (i + 1) % n)
		{
			keep.add(_knots.get(i));
			if (i == ib)
			{
				break;
			}
		}
		for (int i = ib; ; i = (i + 1) % n)
		{
			other.add(_knots.get(i));
			if (i == ia)
			{
				break;
			}
		}

		// copyPolygon carries over type, flags, heights, name and translation. Its knots are then
		// replaced by fresh copies with new ids, so the two pieces share no Knot objects.
		Polygon p = copyPolygon();
		p._knots.clear();
		p._segments.clear();
		p._closed = false;
		for (Knot k : other)
		{
			Knot copy = new Knot(k.X(), k.Y());
			copy.setId(provider.generateKnotId());
			p.appendKnot(copy);
		}
		// The new piece has n - forward + 1 knots, at least three, so close() always joins it
		// here.
		p.close();
		p.calcNormals();
		p.calcBounds();
		p.centerAnchor();

		_knots.clear();
		// This polygon keeps the original Knot objects from a to b. _closed is still true, so
		// rebuildSegments adds the chord as the closing segment.
		_knots.addAll(keep);
		rebuildSegments();
		centerAnchor();
		return p;
	}

	public void calcNormals()
	{
		for (Segment s : _segments)
		{
			s.calcNormal();
		}
	}

	// ---------------------------------
	// bounds

	/**
	 * Local bounds of the knots, also stored for getBounds. No knots give an empty rectangle at
	 * the origin.
	 */
	@Override
	public Rectangle2D calcBounds()
	{
		if (_knots.isEmpty())
		{
			_bounds.setRect(0, 0, 0, 0);
		}
		else
		{
			double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			for (Knot k : _knots)
			{
				minX = Math.min(minX, k.X());
				minY = Math.min(minY, k.Y());
				maxX = Math.max(maxX, k.X());
				maxY = Math.max(maxY, k.Y());
			}
			_bounds.setRect(minX, minY, maxX - minX, maxY - minY);
		}
		// The extents mirror the rectangle's corners, and calcExpandedBounds grows from the fresh
		// _bounds, so it must run after setRect.
		_minExtent.setLocation(_bounds.getMinX(), _bounds.getMinY());
		_maxExtent.setLocation(_bounds.getMaxX(), _bounds.getMaxY());
		calcExpandedBounds();
		return _bounds;
	}

	/**
	 * The local bounds grown by half a knot size on every side, in cells.
	 */
	@Override
	public Rectangle2D calcExpandedBounds()
	{
		double grow = 0.1;
		// Grows by 0.1 on each side, so the width and height each rise by 0.2.
		_expandedBounds.setRect(_bounds.getX() - grow, _bounds.getY() - grow, _bounds.getWidth() + 2 * grow, _bounds.getHeight() + 2 * grow);
		return _expandedBounds;
	}

	/**
	 * The stored local bounds, as of the last calcBounds.
	 */
	public Rectangle2D getBounds()
	{
		return _bounds;
	}

	/**
	 * A new rectangle: the current local bounds moved into world space.
	 */
	public Rectangle2D getBoundsTransformed()
	{
		// Recomputing first also refreshes the cached _bounds and extents as a side effect.
		calcBounds();
		return new Rectangle2D.Double(_bounds.getX() + _translation.x, _bounds.getY() + _translation.y, _bounds.getWidth(), _bounds.getHeight());
	}

	/**
	 * The local top-left corner of the bounds.
	 */
	public Point2D.Double getUpperLeft()
	{
		// Reads the cached bounds, so after any knot change calcBounds must run first.
		return new Point2D.Double(_bounds.getMinX(), _bounds.getMinY());
	}

	public boolean isPointInBounds( double x, double y )
	{
		// Allocates a rectangle and recomputes the bounds on every call.
		return getBoundsTransformed().contains(x, y);
	}

	/**
	 * Even-odd test of a world point against the outline. An open outline never contains a point.
	 */
	public boolean isPointInPolygon( double x, double y )
	{
		if (_knots.size() < 3)
		{
			return false;
		}
		return buildLocalPath().contains(x - _translation.x, y - _translation.y);
	}

	/**
	 * The outline in local space.
	 */
	public Path2D.Double buildLocalPath()
	{
		// Even-odd filling makes a self-crossing outline contain alternate regions.
		Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
		boolean first = true;
		for (Knot k : _knots)
		{
			if (first)
			{
				path.moveTo(k.X(), k.Y());
				first = false;
			}
			else
			{
				path.lineTo(k.X(), k.Y());
			}
		}
		if (_closed)
		{
			path.closePath();
		}
		return path;
	}

	// ---------------------------------
	// placement

	public void translateTo( double x, double y )
	{
		_translation.setLocation(x, y);
	}

	public void translateBy( double dx, double dy )
	{
		_translation.setLocation(_translation.x + dx, _translation.y + dy);
	}

	/**
	 * The live translation, so changing it moves the polygon.
	 */
	public Point2D.Double getTranslation()
	{
		return _translation;
	}

	public Point2D.Double getPosition()
	{
		// The same live object that getTranslation returns.
		return _translation;
	}

	/**
	 * Copies the point, so later changes to it do not move the polygon.
	 */
	public void setPosition( Point2D.Double position )
	{
		_translation.setLocation(position);
	}

	/**
	 * Moves the polygon so its world bounds start at (x, y). calcBounds must be current.
	 */
	public void translateRelativeToBounds( double x, double y )
	{
		// Subtracting the local minimum lands the world minimum on (x, y): local bounds starting
		// at (2,3), placed at (10,10), give a translation of (8,7).
		_translation.setLocation(x - _bounds.getMinX(), y - _bounds.getMinY());
	}

	/**
	 * Scales the knots about the local origin; the translation is unchanged.
	 */
	public void scaleBy( float scale )
	{
		for (Knot k : _knots)
		{
			// Scales about the local origin, not the anchor. The anchor is scaled too, so it keeps
			// the same place relative to the knots.
			k.setKnot(k.X() * scale, k.Y() * scale);
		}
		_anchor.setLocation(_anchor.x * scale, _anchor.y * scale);
		calcNormals();
		calcBounds();
	}

	/**
	 * Puts the anchor at the centre of the local bounds.
	 */
	public void centerAnchor()
	{
		calcBounds();
		_anchor.setLocation(_bounds.getCenterX(), _bounds.getCenterY());
	}

	/**
	 * The anchor in local space, the point transforms of the knots turn about.
	 */
	public Point2D.Double getAnchorTranslation()
	{
		return _anchor;
	}

	/**
	 * The anchor in world space.
	 */
	public Point2D.Double getAnchorTranslated()
	{
		return new Point2D.Double(_anchor.x + _translation.x, _anchor.y + _translation.y);
	}

	public void localToWorldSpace( Point2D.Double local, Point2D.Double world )
	{
		world.setLocation(local.x + _translation.x, local.y + _translation.y);
	}

	public Point2D.Double localToWorldSpace( double x, double y )
	{
		return new Point2D.Double(x + _translation.x, y + _translation.y);
	}

	public Point2D.Double worldToLocalSpace( double x, double y )
	{
		return new Point2D.Double(x - _translation.x, y - _translation.y);
	}

	// ---------------------------------
	// picking

	/**
	 * The knot whose world position lies within a few view pixels of the world point, or null.
	 */
	public Knot getKnotUnderCursor( Point2D world, double pixelsPerCell )
	{
		// Converts PICK_PIXELS to cells: at 40 pixels per cell, the reach is 8 / 40 = 0.2 cells.
		// Scales below one pixel per cell are clamped to one, which caps the reach at 8 cells.
		double reach = PICK_PIXELS / Math.max(pixelsPerCell, 1.0);
		Knot best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Knot k : _knots)
		{
			double d = world.distance(k.X() + _translation.x, k.Y() + _translation.y);
			// The strict < keeps the earlier knot when two are equally close.
			if (d <= reach && d < bestDistance)
			{
				best = k;
				bestDistance = d;
			}
		}
		return best;
	}

	/**
	 * The segment passing within a few view pixels of the world point, or null.
	 */
	public Segment getSegmentUnderCursor( Point2D world, double pixelsPerCell )
	{
		double reach = PICK_PIXELS / Math.max(pixelsPerCell, 1.0);
		// Segment ends are in local space, so the cursor is moved into local space once instead of
		// moving every segment.
		Point2D local = new Point2D.Double(world.getX() - _translation.x, world.getY() - _translation.y);
		Segment best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Segment s : _segments)
		{
			double d = MathUtilities.distanceToSegment(s.peekStartPoint(), s.peekEndPoint(), local);
			if (d <= reach && d < bestDistance)
			{
				best = s;
				bestDistance = d;
			}
		}
		return best;
	}

	// ---------------------------------
	// editing state

	public void enterEditMode()
	{
		_editMode = true;
		for (Knot k : _knots)
		{
			k.activate();
		}
	}

	public void exitEditMode()
	{
		_editMode = false;
		for (Knot k : _knots)
		{
			k.deactivate();
		}
		// Exit also deactivates the segments, which enterEditMode leaves untouched.
		for (Segment s : _segments)
		{
			s.deactivate();
		}
	}

	public boolean isInEditMode()
	{
		return _editMode;
	}

	// ---------------------------------
	// attributes

	public Types getType()
	{
		return _type;
	}

	public void setType( Types type )
	{
		_type = type;
	}

	public boolean isWall()
	{
		return _type == Types.WALL;
	}

	public boolean isDoor()
	{
		return _type == Types.DOOR;
	}

	public boolean isEdge()
	{
		return _type == Types.EDGE;
	}

	public boolean isMask()
	{
		return _type == Types.MASK;
	}

	public boolean isVisible()
	{
		return _visible;
	}

	public void setVisible( boolean visible )
	{
		_visible = visible;
	}

	/**
	 * Whether the polygon takes part in shadow casting.
	 */
	public boolean isShadow()
	{
		return _shadow;
	}

	public void setShadow( boolean shadow )
	{
		_shadow = shadow;
	}

	public boolean isTranslationLock()
	{
		return _translationLock;
	}

	public void setTranslationLock( boolean lock )
	{
		_translationLock = lock;
	}

	public boolean isShowLabel()
	{
		return _showLabel;
	}

	public void setShowLabel( boolean showLabel )
	{
		_showLabel = showLabel;
	}

	public boolean isPublicLabel()
	{
		return _publicLabel;
	}

	public void setPublicLabel( boolean publicLabel )
	{
		_publicLabel = publicLabel;
	}

	/**
	 * Marks regions made by flooding rather than by hand.
	 */
	public boolean isAutoGen()
	{
		return _autoGen;
	}

	public void setAutoGen( boolean autoGen )
	{
		_autoGen = autoGen;
	}

	/**
	 * The base the polygon stands on.
	 */
	public double getHeightElevation()
	{
		return _heightElevation;
	}

	public void setHeightElevation( double elevation )
	{
		_heightElevation = elevation;
	}

	/**
	 * How far the polygon reaches above its base.
	 */
	public double getHeightSize()
	{
		return _heightSize;
	}

	public void setHeightSize( double size )
	{
		_heightSize = size;
	}

	/**
	 * A new point holding the size as x and the base elevation as y.
	 */
	public Point2D.Double getHeight()
	{
		// Size comes first, then elevation: a size of 2 and an elevation of 5 give (2, 5).
		return new Point2D.Double(_heightSize, _heightElevation);
	}

	/**
	 * Knots with the same id or position count once; the list is walked in order.
	 */
	public int removeDuplicateKnots()
	{
		int removed = 0;
		// Only neighbouring knots are compared, and a removed knot never becomes previous, so
		// A,A,A collapses to one A. Equal knots that are not neighbours, including the last and
		// first, both stay.
		ListIterator<Knot> i = _knots.listIterator();
		Knot previous = null;
		while (i.hasNext())
		{
			Knot k = i.next();
			if (previous != null && previous.areEqual(k))
			{
				i.remove();
				removed++;
			}
			else
			{
				previous = k;
			}
		}
		// Segments are rebuilt only after a removal, because until then they still point at the
		// removed knots.
		if (removed > 0)
		{
			rebuildSegments();
		}
		return removed;
	}

	public String toString()
	{
		return getName() + " [" + _type + ", " + _knots.size() + " knots at " + _translation.x + ", " + _translation.y + "]";
	}

//-----UNSAFE [begin]

	@Deprecated
	public void setKnots( LinkedList<Knot> knots )
	{
		_knots.clear();
		_knots.addAll(knots);
		calcBounds();
	}

	@Deprecated
	public void setSegments( LinkedList<Segment> segments )
	{
		_segments.clear();
		_segments.addAll(segments);
	}

	@Deprecated
	public void setClosed( boolean closed )
	{
		_closed = closed;
	}

	@Deprecated
	public void setAnchorTranslation( Point2D.Double anchor )
	{
		_anchor.setLocation(anchor);
	}

//-----UNSAFE [end]
}
