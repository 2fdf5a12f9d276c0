/*
 * Holds a map light's position, shape, state and gradient look, plus the bookkeeping a shadow pass
 * uses to tell whether the light moved. setPosition keeps the old point as the previous position.
 * setCalculatedAtPosition records where shadows were last worked out and resets the previous
 * position to match, while refreshLight clears that record to force a new pass. The gradient is
 * two percent stops and three colours, derived from the fill until set explicitly. Through
 * Tethered it joins a map model's light list and follows the creature whose UIN matches.
 */
package com.calsatro.d20.common.geometry;

import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.map.Tethered;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.UUID;

/**
 * A light on the map, in world units (cells). A visible light is switched on; an enabled one is
 * seen by every player, while a visible but disabled light shows only to players who own its
 * creature. A light tethered to a creature follows it. Two lights are equal when they share the id
 * given at construction, so a light sent to players and back still matches itself.
 */
public class Light implements Tethered
{
	private static final long serialVersionUID = 5240387162405434231L;

	private static final Color DEFAULT_FILL = new Color(255, 240, 160, 90);

	/**
	 * Identity for equals and hashCode: a random UUID set in the constructor.
	 */
	private String _id;
	private String _name;
	private final Point2D.Double _position;
	private Point2D.Double _previousPosition;
	/**
	 * NaN means no shadow pass yet. NaN compares unequal to every number, so no position matches
	 * it.
	 */
	private Point2D.Double _calculatedAtPosition;
	private double _radius;
	/**
	 * Spread in degrees; 0 or 360 light all round.
	 */
	private int _arc;
	/**
	 * Direction of the arc's middle in degrees, 0 along +x and 90 along +y.
	 */
	private double _facing;
	private double _elevation;
	private boolean _visible;
	private boolean _enabled;
	/**
	 * Both may be null. A null tether means the light never follows a creature.
	 */
	private Long _ownerUIN;
	private Long _tetheredUIN;
	private Color _fill;
	private Color _ring;
	private Color _innerRing;
	private boolean _useGradient;
	private float _gp1;
	private float _gp2;
	/**
	 * Null, or an array of any length other than three, means the colours are derived from the
	 * fill.
	 */
	private Color[] _gradientColors;
	private int _scale;
	/**
	 * Image of the light from the LIGHTS resources, or 0 for none.
	 */
	private short _customImageId;

	public Light()
	{
		_id = UUID.randomUUID().toString();
		_name = "Light";
		_position = new Point2D.Double();
		_previousPosition = new Point2D.Double();
		_calculatedAtPosition = new Point2D.Double(Double.NaN, Double.NaN);
		_radius = 1.0;
		_arc = 360;
		_facing = 0.0;
		_elevation = 0.0;
		_visible = false;
		_enabled = true;
		_fill = DEFAULT_FILL;
		_ring = null;
		_innerRing = null;
		_useGradient = false;
		_gp1 = 10f;
		_gp2 = 90f;
		_gradientColors = null;
		_scale = 1;
	}

	public String getName()
	{
		return _name;
	}

	public void setName( String name )
	{
		_name = name;
	}

	// ---------------------------------
	// position

	/**
	 * The live position.
	 */
	public Point2D.Double getPosition()
	{
		return _position;
	}

	/**
	 * Copies the point; the old position becomes the previous one.
	 */
	public void setPosition( Point2D.Double position )
	{
		// The previous position is a fresh copy, so later in-place moves of the live point don't
		// change it.
		_previousPosition = new Point2D.Double(_position.x, _position.y);
		_position.setLocation(position);
	}

	public Point2D.Double getPreviousPosition()
	{
		if (_previousPosition == null)
		{
			_previousPosition = new Point2D.Double(_position.x, _position.y);
		}
		return _previousPosition;
	}

	/**
	 * Where the shadows were last worked out. Before the first pass no position matches it.
	 */
	public Point2D.Double getCalculatedAtPosition()
	{
		if (_calculatedAtPosition == null)
		{
			_calculatedAtPosition = new Point2D.Double(Double.NaN, Double.NaN);
		}
		return _calculatedAtPosition;
	}

	/**
	 * Records a finished shadow pass; the light no longer counts as moved.
	 */
	public void setCalculatedAtPosition( Point2D.Double position )
	{
		_calculatedAtPosition = new Point2D.Double(position.x, position.y);
		_previousPosition = new Point2D.Double(position.x, position.y);
	}

	public double distanceFromPoint( Point2D.Double p )
	{
		return _position.distance(p);
	}

	/**
	 * True when some part of the world segment lies within the radius.
	 */
	public boolean isSegmentInLightsReach( Point2D.Double wp1, Point2D.Double wp2 )
	{
		// Only the radius counts here; arc and facing don't narrow the reach.
		return MathUtilities.distanceToSegment(wp1, wp2, _position) <= _radius;
	}

	// ---------------------------------
	// shape

	public double getRadius()
	{
		return _radius;
	}

	public void setRadius( double radius )
	{
		_radius = radius;
	}

	public int getArc()
	{
		return _arc;
	}

	public void setArc( int arc )
	{
		_arc = arc;
	}

	public double getFacing()
	{
		return _facing;
	}

	public void setFacing( double facing )
	{
		_facing = facing;
	}

	public double getElevation()
	{
		return _elevation;
	}

	public void setElevation( double elevation )
	{
		_elevation = elevation;
	}

	/**
	 * The grid scale the light was last resized for.
	 */
	public int getScale()
	{
		return _scale;
	}

	public void setScale( int scale )
	{
		_scale = scale;
	}

	/**
	 * Rebuilds the gradient for the current stops and forces the next shadow pass to start over.
	 */
	public void refreshLight()
	{
		// Passing the current stops through setGradient re-clamps them and stores the colours read
		// from getGradientColors. Colours derived from the fill therefore stay fixed until the
		// next setFill.
		setGradient(_gp1, _gp2, getGradientColors());
		_calculatedAtPosition = new Point2D.Double(Double.NaN, Double.NaN);
	}

	// ---------------------------------
	// state

	public boolean isVisible()
	{
		return _visible;
	}

	public void setVisible( boolean visible )
	{
		_visible = visible;
	}

	public boolean isEnabled()
	{
		return _enabled;
	}

	public void setEnabled( boolean enabled )
	{
		_enabled = enabled;
	}

	public Long getOwnerUIN()
	{
		return _ownerUIN;
	}

	public void setOwnerUIN( Long ownerUIN )
	{
		_ownerUIN = ownerUIN;
	}

	public Long getTetheredUIN()
	{
		return _tetheredUIN;
	}

	public void setTetheredUIN( Long tetheredUIN )
	{
		_tetheredUIN = tetheredUIN;
	}

	// ---------------------------------
	// look

	public Color getFill()
	{
		return _fill;
	}

	public void setFill( Color fill )
	{
		_fill = fill;
		// Clearing the gradient colours makes getGradientColors derive them from the new fill.
		_gradientColors = null;
	}

	/**
	 * Outline drawn at the radius, or null for none.
	 */
	public Color getRing()
	{
		return _ring;
	}

	public void setRing( Color ring )
	{
		_ring = ring;
	}

	/**
	 * Outline drawn at half the radius, or null for none.
	 */
	public Color getInnerRing()
	{
		return _innerRing;
	}

	public void setInnerRing( Color innerRing )
	{
		_innerRing = innerRing;
	}

	public boolean isUseGradient()
	{
		return _useGradient;
	}

	public void setUseGradient( boolean useGradient )
	{
		_useGradient = useGradient;
	}

	/**
	 * First gradient stop, in percent of the radius.
	 */
	public float getGP1()
	{
		return _gp1;
	}

	public void setGP1( float gp1 )
	{
		_gp1 = gp1;
	}

	public float getGP2()
	{
		return _gp2;
	}

	public void setGP2( float gp2 )
	{
		_gp2 = gp2;
	}

	/**
	 * A copy of the three gradient colours: full fill inside the first stop, half its alpha at
	 * the second, clear at the radius. Built from the fill when none were set.
	 */
	public Color[] getGradientColors()
	{
		if (_gradientColors == null || _gradientColors.length != 3)
		{
			Color fill = (_fill == null) ? DEFAULT_FILL : _fill;
			// E.g. a fill with alpha 90 gives colours at alpha 90, 45 and 0, all in the fill's
			// red, green and blue.
			return new Color[] { fill, new Color(fill.getRed(), fill.getGreen(), fill.getBlue(), fill.getAlpha() / 2), new Color(fill.getRed(), fill.getGreen(), fill.getBlue(), 0) };
		}
		return _gradientColors.clone();
	}

	/**
	 * Sets the stops in percent and the three colours. Stops are kept in order between 0 and 100.
	 */
	public void setGradient( float gp1, float gp2, Color[] colors )
	{
		// Clamps the first stop to 0..100 and the second to between the first and 100; e.g. 120
		// and 50 both become 100, and -5 becomes 0.
		float first = Math.max(0f, Math.min(gp1, 100f));
		float second = Math.max(first, Math.min(gp2, 100f));
		_gp1 = first;
		_gp2 = second;
		_gradientColors = (colors == null) ? null : colors.clone();
	}

	/**
	 * Stops as fractions for a radial paint. Equal stops are nudged apart, since a paint needs
	 * rising fractions.
	 */
	public float[] getGradientFractions()
	{
		// The first fraction is capped at 0.98. The second is at least 0.01 above it and at most
		// 0.99, so 1.0 stays strictly last. E.g. stops 50 and 50 give 0.5, 0.51, 1.0, and stops
		// 100 and 100 give 0.98, 0.99, 1.0.
		float f1 = Math.max(0f, Math.min(_gp1 / 100f, 0.98f));
		float f2 = Math.max(f1 + 0.01f, Math.min(_gp2 / 100f, 0.99f));
		return new float[] { f1, f2, 1.0f };
	}

	public boolean isCustomImage()
	{
		return _customImageId > 0;
	}

	public short getCustomImageId()
	{
		return _customImageId;
	}

	// ---------------------------------
	// Tethered

	/**
	 * Follows the tethered creature: the light sits on its centre cell, keeping the fraction of a
	 * cell it had. Other creatures are ignored.
	 */
	@Override
	public void recognizeMobMoved( GenericMapObject mob )
	{
		// Only the tethered creature moves the light, and not while it has no location.
		if (_tetheredUIN == null || mob.getUIN() != _tetheredUIN.longValue() || mob.getLocation() == null)
		{
			return;
		}
		Point center = mob.resolveCenter();
		// The integer casts keep the light's offset within its cell: at 4.5, 7.25 with the
		// creature's centre at 10, 3, the light moves to 10.5, 3.25. The cast truncates toward
		// zero, so negative coordinates keep a negative fraction. Going through setPosition
		// records the old point as the previous one.
		setPosition(new Point2D.Double(center.x + (_position.x - (int) _position.x), center.y + (_position.y - (int) _position.y)));
	}

	@Override
	public void attach( GenericMapModel model )
	{
		// contains uses equals, so a light with the same id already in the list keeps this one
		// from being added twice.
		if (!model.getLights().contains(this))
		{
			model.getLights().add(this);
		}
	}

	@Override
	public void detach( GenericMapModel model )
	{
		// Removes by id equality, so a copy of this light with the same id is removed too.
		model.getLights().remove(this);
	}

	@Override
	public boolean equals( Object o )
	{
		return (o instanceof Light) && _id.equals(((Light) o)._id);
	}

	@Override
	public int hashCode()
	{
		return _id.hashCode();
	}

	public String toString()
	{
		return _name + " @ " + _position.x + ", " + _position.y + " r" + _radius;
	}

//-----UNSAFE [begin]

	@Deprecated
	public String getId()
	{
		return _id;
	}

	@Deprecated
	public void setId( String id )
	{
		_id = id;
	}

	@Deprecated
	public void setPreviousPosition( Point2D.Double position )
	{
		_previousPosition = new Point2D.Double(position.x, position.y);
	}

	@Deprecated
	public void setGradientColors( Color[] colors )
	{
		_gradientColors = (colors == null) ? null : colors.clone();
	}

//-----UNSAFE [end]
}
