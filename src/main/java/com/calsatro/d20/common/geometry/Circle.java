/*
 * Models a circle by center and radius with distance tests against it, and separately keeps a line
 * through two points for classifying points by side through MathUtilities.whichSideOfLine.
 */
package com.calsatro.d20.common.geometry;

import java.awt.geom.Point2D;

public class Circle
{
	private Point2D _center;
	private double _radius;

	private Point2D _p1;
	private Point2D _p2;

	public Circle()
	{
		_center = new Point2D.Double();
		_radius = 0.0;
		_p1 = new Point2D.Double();
		_p2 = new Point2D.Double();
	}

	public Circle(double radius, double centerX, double centerY)
	{
		_center = new Point2D.Double();
		_center.setLocation(centerX, centerY);
		_radius = radius;

		_p1 = new Point2D.Double();
		_p2 = new Point2D.Double();
	}

	public void setCenter(double x, double y)
	{
		_center.setLocation(x, y);
	}

	public Point2D getCenter()
	{
		return _center;
	}

	public void setRadius(double radius)
	{
		_radius = radius;
	}

	public double getRadius()
	{
		return _radius;
	}

	public boolean pointInside(Point2D point)
	{
		double distance = distanceFromCenter(point);
		// Strict less-than, so a point exactly on the rim counts as outside.
		if (distance < _radius)
		{
			return true;
		}
		return false;
	}

	public void setHalfSpace(Point2D p1, Point2D p2)
	{
		// Copies coordinates into this circle's own points, so later changes to the caller's
		// points do not move the line.
		_p1.setLocation(p1);
		_p2.setLocation(p2);
	}

	public boolean isOnFarSide(Point2D p)
	{
		int side = MathUtilities.whichSideOfLine(_p1, _p2, p);
		// Only 1 counts as far and only -1 as near; any other result makes both tests false.
		return (side == 1);
	}

	public boolean isOnNearSide(Point2D p)
	{
		int side = MathUtilities.whichSideOfLine(_p1, _p2, p);
		return (side == -1);
	}

	public double distanceFromCenter(Point2D point)
	{
		double dx = _center.getX() - point.getX();
		double dy = _center.getY() - point.getY();
		return Math.sqrt((dx * dx) + (dy * dy));
	}

	public double distanceFromEdge(Point2D point)
	{
		double dx = _center.getX() - point.getX();
		double dy = _center.getY() - point.getY();
		double distance = Math.sqrt((dx * dx) + (dy * dy));

		// Negative inside, zero on the rim, positive outside; radius 5 and a point at distance 3
		// gives -2.
		return (distance - _radius);
	}
}
