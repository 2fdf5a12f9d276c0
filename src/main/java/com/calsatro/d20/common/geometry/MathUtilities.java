/*
 * Static plane-geometry helpers over java.awt.geom points: side tests, angles, unit vectors,
 * rotation, line intersection, segment distance, and polygonal circle and wedge outlines. Methods
 * that take an out point write their result into it rather than allocating, so a caller can reuse
 * one instance across a loop. Near-zero tests compare against EPSILON, or against EPSILON squared
 * where the value is a product of two lengths. The path builders return new GeneralPath objects
 * that the caller owns.
 */
package com.calsatro.d20.common.geometry;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Plane geometry helpers shared by the shadow caster and the fog-of-war editor. Angles are in
 * radians unless a name says degrees. A positive angle turns +x toward +y, the way AffineTransform
 * rotates.
 */
public final class MathUtilities
{
	/**
	 * Two values closer than this are treated as equal.
	 */
	public static final double EPSILON = 0.0001;

	/**
	 * Private so this holder of static methods is never instantiated.
	 */
	private MathUtilities()
	{
		// empty on purpose
	}

	public static boolean areEqual( double a, double b )
	{
		// The tolerance is absolute, not relative: 1.00005 equals 1.0, while 1.0002 does not,
		// whatever the magnitude.
		return Math.abs(a - b) < EPSILON;
	}

	public static boolean areEqual( Point2D.Double a, Point2D.Double b )
	{
		// Each coordinate is tested on its own, so two points may differ by almost EPSILON in both
		// x and y and still be equal.
		return areEqual(a.x, b.x) && areEqual(a.y, b.y);
	}

	/**
	 * 1 when p lies on the positive side of the line from p1 to p2 (the cross product of p2-p1 and
	 * p-p1 is positive), -1 on the negative side and 0 on the line. With p1 (0,0) and p2 (1,0), the
	 * point (0,1) gives 1.
	 */
	public static int whichSideOfLine( Point2D p1, Point2D p2, Point2D p )
	{
		double cross = (p2.getX() - p1.getX()) * (p.getY() - p1.getY()) - (p2.getY() - p1.getY()) * (p.getX() - p1.getX());
		// The cross product grows with both vector lengths, so the squared tolerance is used. With
		// p1 (0,0) and p2 (1,0), the cross product is just p.y, so a point at y 0.000000005 counts
		// as on the line.
		if (Math.abs(cross) < EPSILON * EPSILON)
		{
			return 0;
		}
		return (cross > 0) ? 1 : -1;
	}

	/**
	 * Unsigned angle at p0 between the directions to p1 and p2, from 0 to PI. A zero-length
	 * direction gives PI/2.
	 */
	public static double computeAngleWithPoints( Point2D p0, Point2D p1, Point2D p2 )
	{
		double v0x = p1.getX() - p0.getX();
		double v0y = p1.getY() - p0.getY();
		double v1x = p2.getX() - p0.getX();
		double v1y = p2.getY() - p0.getY();

		double denominator = Math.sqrt(v0x * v0x + v0y * v0y) * Math.sqrt(v1x * v1x + v1y * v1y);
		// The cosine is the dot product over the product of the lengths. When either direction has
		// zero length it is taken as 0, and acos then returns PI/2.
		double cos = (denominator != 0.0) ? (v0x * v1x + v0y * v1y) / denominator : 0.0;
		// Rounding can push the cosine just past 1, where acos would give NaN.
		cos = Math.max(-1.0, Math.min(1.0, cos));
		return Math.acos(cos);
	}

	public static double distanceBetweenTwoPoints( Point2D p1, Point2D p2 )
	{
		return p1.distance(p2);
	}

	/**
	 * Writes the unit vector from 'from' toward 'to' into out. Equal points give (0,0).
	 */
	public static void normalizedVector( Point2D.Double from, Point2D.Double to, Point2D.Double out )
	{
		double dx = to.x - from.x;
		double dy = to.y - from.y;
		double length = Math.sqrt(dx * dx + dy * dy);
		// Only an exact zero takes this branch; a tiny nonzero length is still divided through.
		if (length == 0.0)
		{
			out.setLocation(0.0, 0.0);
		}
		else
		{
			out.setLocation(dx / length, dy / length);
		}
	}

	/**
	 * Rotates the vector 'in' about the origin by angle and writes the result into out, which may
	 * be the same instance.
	 */
	public static void rotatePoint( double angle, Point2D.Double in, Point2D.Double out )
	{
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		// Both results go into locals before setLocation, so out may alias in without the new x
		// feeding into y. Rotating (1,0) by PI/2 gives about (0,1).
		double x = in.x * cos - in.y * sin;
		double y = in.x * sin + in.y * cos;
		out.setLocation(x, y);
	}

	/**
	 * Intersection of the infinite lines through (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4), written into
	 * out. Parallel lines leave out unchanged and return false.
	 */
	public static boolean lineLineIntersection( double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, Point2D.Double out )
	{
		// This is the cross product of the two direction vectors; near zero means the lines are
		// parallel or coincident.
		double denominator = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
		if (Math.abs(denominator) < EPSILON * EPSILON)
		{
			return false;
		}
		double a = x1 * y2 - y1 * x2;
		double b = x3 * y4 - y3 * x4;
		// Determinant form, where a and b are each line's endpoint cross products. For (0,0)-(2,2)
		// and (0,2)-(2,0): the denominator is -8, a is 0 and b is -4, so x = (0 - 8) / -8 = 1 and
		// likewise y = 1.
		out.setLocation((a * (x3 - x4) - (x1 - x2) * b) / denominator, (a * (y3 - y4) - (y1 - y2) * b) / denominator);
		return true;
	}

	/**
	 * 1 when the segment a1-a2 crosses or touches the segment b1-b2, otherwise 0.
	 */
	public static int lineIntersectsLine( Point2D a1, Point2D a2, Point2D b1, Point2D b2 )
	{
		return Line2D.linesIntersect(a1.getX(), a1.getY(), a2.getX(), a2.getY(), b1.getX(), b1.getY(), b2.getX(), b2.getY()) ? 1 : 0;
	}

	public static void findMidPointOfSegment( Point2D p1, Point2D p2, Point2D out )
	{
		out.setLocation((p1.getX() + p2.getX()) / 2.0, (p1.getY() + p2.getY()) / 2.0);
	}

	/**
	 * Shortest distance from p to the segment p1-p2, not to the infinite line.
	 */
	public static double distanceToSegment( Point2D p1, Point2D p2, Point2D p )
	{
		return Line2D.ptSegDist(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p.getX(), p.getY());
	}

	/**
	 * A closed polygon approximating a circle, one vertex every stepDegrees. With a step of 12 the
	 * circle has 30 sides.
	 */
	public static GeneralPath createCircleCenteredOn( double cx, double cy, double radius, double stepDegrees )
	{
		GeneralPath path = new GeneralPath();
		path.moveTo(cx + radius, cy);
		// The loop starts at one step because the 0-degree vertex is the moveTo, and it stops
		// below 360 so that vertex is not repeated. A step of 50 puts vertices at 0 through 350,
		// with a shorter closing side.
		for (double degrees = stepDegrees; degrees < 360.0; degrees += stepDegrees)
		{
			double angle = Math.toRadians(degrees);
			path.lineTo(cx + radius * Math.cos(angle), cy + radius * Math.sin(angle));
		}
		path.closePath();
		return path;
	}

	/**
	 * A closed wedge from the centre, spanning arcDegrees and centred on facingDegrees, with an
	 * outer vertex every stepDegrees. Facing 0 points along +x and 90 along +y.
	 */
	public static GeneralPath createArcCenteredOn( double cx, double cy, double facingDegrees, double radius, double arcDegrees, double stepDegrees )
	{
		GeneralPath path = new GeneralPath();
		path.moveTo(cx, cy);

		// Facing 90 with an arc of 60 gives a start of 60 and an end of 120.
		double start = facingDegrees - arcDegrees / 2.0;
		double end = facingDegrees + arcDegrees / 2.0;
		// A step of zero or less falls back to one degree so the loop advances.
		double step = (stepDegrees > 0.0) ? stepDegrees : 1.0;
		for (double degrees = start; degrees < end; degrees += step)
		{
			double angle = Math.toRadians(degrees);
			path.lineTo(cx + radius * Math.cos(angle), cy + radius * Math.sin(angle));
		}
		// The end angle is added after the loop, which stops short of it when the step does not
		// divide the arc. With an arc from 60 to 120 and a step of 25, the rim vertices fall at
		// 60, 85, 110 and then 120.
		double angle = Math.toRadians(end);
		path.lineTo(cx + radius * Math.cos(angle), cy + radius * Math.sin(angle));
		// Closing runs from the last rim vertex back to the centre, which forms the wedge's second
		// straight side.
		path.closePath();
		return path;
	}
}
