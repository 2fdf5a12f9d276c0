/*
 * Builds closed Polygon shapes from an origin and a scale, and draws integer lines into a short
 * grid. Each shape factory runs the same order: take a fresh Polygon, move it to (x, y), add knots
 * in local coordinates with ids from the given Knot.Provider, close it, then compute normals and
 * bounds so the result is ready to use. Circle variants sample points along an arc.
 */
package com.calsatro.d20.common.geometry;

import javafx.geometry.Orientation;

public class Geometry
{
	/**
	 * Only static helpers; the private constructor blocks instances.
	 */
	private Geometry()
	{
		// empty on purpose
	}

	public static Polygon createCircle( float x, float y, float scale, int segmentCount, double arcRange, Knot.Provider provider )
	{
		Polygon p = Polygon.instance();
		p.translateTo(x, y);

		double increment = arcRange / segmentCount;
		for (int k = 1; k <= segmentCount; k++)
		{
			// Angle of knot k in degrees, starting at k = 1 so the last knot lands on arcRange and
			// a full circle does not repeat its start; segmentCount 6 over 360 gives 60, 120, and
			// so on up to 360.
			double i = arcRange * k / segmentCount;
			double ang = Math.toRadians(i);
			// x takes sin and y takes cos, so angle 360 sits at (0, scale) and angle 90 at (scale,
			// 0).
			p.addKnot(scale * Math.sin(ang), scale * Math.cos(ang), provider);
		}
		p.close();

		p.calcNormals();
		p.calcBounds();

		return p;
	}

	public static Polygon createCircle( float x, float y, float scale, int segmentCount, Knot.Provider provider )
	{
		return createCircle(x, y, scale, segmentCount, 360.0, provider);
	}

	public static Polygon createHalfCircle( float x, float y, float scale, int segmentCount, Knot.Provider provider )
	{
		// With n + 1 segments over 180 degrees the knots run from 180/(n+1) up to 180, and close
		// joins the last point back to the first.
		return createCircle(x, y, scale, segmentCount + 1, 180.0, provider);
	}

	public static Polygon createHexagon( float x, float y, float scale, Knot.Provider provider )
	{
		// Six evenly spaced points on a full circle give a regular hexagon whose corners lie scale
		// away from the origin.
		return createCircle(x, y, scale, 6, provider);
	}

	public static Polygon createTriangle( double x, double y, float scale, Knot.Provider provider )
	{
		Polygon p = Polygon.instance();
		p.translateTo(x, y);

		p.addKnot(0.0, scale, provider);
		p.addKnot(scale, scale, provider);
		// sin of 180 degrees is near zero in floating point, so the apex sits at about (scale/2,
		// 0) opposite a base at y = scale.
		p.addKnot(scale / 2.0f, scale * Math.sin(Math.toRadians(180.0)), provider);
		p.close();

		p.calcNormals();
		p.calcBounds();

		return p;
	}

	public static Polygon createSquare( double x, double y, float scale, Knot.Provider provider )
	{
		Polygon p = Polygon.instance();
		p.translateTo(x, y);

		p.addKnot(0.0, 0.0, provider);
		p.addKnot(0.0, scale, provider);
		p.addKnot(scale, scale, provider);
		p.addKnot(scale, 0.0, provider);
		p.close();

		p.calcNormals();
		p.calcBounds();

		return p;
	}

	public static Polygon createShim( double x, double y, float scale, Orientation o, Knot.Provider provider )
	{
		Polygon p = Polygon.instance();
		p.translateTo(x, y);

		// Thickness stays 0.2 units whatever the scale; only the length follows scale.
		double narrow = 0.2;

		p.addKnot(0.0, 0.0, provider);

		// HORIZONTAL gives a strip scale long along x; any other orientation runs it along y.
		if (o == Orientation.HORIZONTAL)
		{
			p.addKnot(0.0, narrow, provider);
			p.addKnot(scale, narrow, provider);
			p.addKnot(scale, 0.0, provider);
		}
		else
		{
			p.addKnot(0.0, scale, provider);
			p.addKnot(narrow, scale, provider);
			p.addKnot(narrow, 0.0, provider);
		}
		p.close();

		p.calcNormals();
		p.calcBounds();

		return p;
	}

	public static Polygon createUShape( double x, double y, float scale, Knot.Provider provider )
	{
		Polygon p = Polygon.instance();
		p.translateTo(x, y);

		p.addKnot(0.0, 0.0, provider);
		p.addKnot(0.0, scale, provider);
		p.addKnot(scale, scale, provider);
		p.addKnot(scale, 0.0, provider);
		// After the outer square the outline cuts back in along a notch from x = 0.75 to 0.25
		// scale, leaving the U open at y = 0.
		p.addKnot(0.75 * scale, 0.0, provider);
		p.addKnot(0.75 * scale, 0.75 * scale, provider);
		p.addKnot(0.25 * scale, 0.75 * scale, provider);
		p.addKnot(0.25 * scale, 0.0, provider);
		p.close();

		p.calcNormals();
		p.calcBounds();

		return p;
	}

	public static Polygon createOShape( double x, double y, float scale, Knot.Provider provider )
	{
		Polygon p = Polygon.instance();
		p.translateTo(x, y);

		p.addKnot(0.0, 0.0, provider);
		p.addKnot(0.0, scale, provider);
		p.addKnot(scale, scale, provider);
		p.addKnot(scale, 0.0, provider);
		p.addKnot(0.75 * scale, 0.0, provider);
		p.addKnot(0.75 * scale, 0.75 * scale, provider);
		p.addKnot(0.25 * scale, 0.75 * scale, provider);
		// The inner loop ends back at (0.75 scale, 0), so the hole is reached through a slit along
		// x = 0.75 scale.
		p.addKnot(0.25 * scale, 0.25 * scale, provider);
		p.addKnot(0.75 * scale, 0.25 * scale, provider);
		p.addKnot(0.75 * scale, 0.0, provider);
		p.close();

		p.calcNormals();
		p.calcBounds();

		return p;
	}

	public static Polygon createAngle( double x, double y, float scale, Knot.Provider provider )
	{
		Polygon p = Polygon.instance();
		p.translateTo(x, y);

		p.addKnot(0.0, 0.0, provider);
		p.addKnot(0.0, scale, provider);
		// L shape whose two arms, each 0.33 scale wide, meet at the origin corner.
		p.addKnot(0.33 * scale, scale, provider);
		p.addKnot(0.33 * scale, 0.33 * scale, provider);
		p.addKnot(scale, 0.33 * scale, provider);
		p.addKnot(scale, 0.0, provider);
		p.close();

		p.calcNormals();
		p.calcBounds();

		return p;
	}

	public static Polygon createTee( double x, double y, float scale, Knot.Provider provider )
	{
		Polygon p = Polygon.instance();
		p.translateTo(x, y);

		p.addKnot(0.0, 0.0, provider);
		// Bar across y 0 to 0.33 scale with a stem from x 0.33 to 0.66 scale reaching y = scale.
		p.addKnot(0.0, 0.33 * scale, provider);
		p.addKnot(0.33 * scale, 0.33 * scale, provider);
		p.addKnot(0.33 * scale, scale, provider);
		p.addKnot(0.66 * scale, scale, provider);
		p.addKnot(0.66 * scale, 0.33 * scale, provider);
		p.addKnot(scale, 0.33 * scale, provider);
		p.addKnot(scale, 0.0, provider);
		p.close();

		p.calcNormals();
		p.calcBounds();

		return p;
	}

	public static Polygon createCross( float x, float y, float scale, Knot.Provider provider )
	{
		Polygon p = Polygon.instance();
		p.translateTo(x, y);

		// Twelve knots trace a plus sign on a 3 by 3 grid of scale-sized cells, so this shape
		// spans 3 * scale, not scale.
		p.addKnot(scale, 0.0, provider);
		p.addKnot(scale, scale, provider);
		p.addKnot(0.0, scale, provider);
		p.addKnot(0.0, 2.0 * scale, provider);
		p.addKnot(scale, 2.0 * scale, provider);
		p.addKnot(scale, 3.0 * scale, provider);
		p.addKnot(2.0 * scale, 3.0 * scale, provider);
		p.addKnot(2.0 * scale, 2.0 * scale, provider);
		p.addKnot(3.0 * scale, 2.0 * scale, provider);
		p.addKnot(3.0 * scale, scale, provider);
		p.addKnot(2.0 * scale, scale, provider);
		p.addKnot(2.0 * scale, 0.0, provider);
		p.close();

		p.calcNormals();
		p.calcBounds();

		return p;
	}

	/**
	 * Sets every cell on the line from (xP, yP) to (xQ, yQ), both ends included, to value; canvas
	 * is indexed [x][y], and a point outside it throws ArrayIndexOutOfBoundsException.
	 */
	public static void drawLine( short[][] canvas, short value, int xP, int yP, int xQ, int yQ )
	{
		// standard Bresenham algorithm
		int x = xP;
		int y = yP;
		int D = 0;
		int HX = xQ - xP;
		int HY = yQ - yP;

		int xInc = 1;
		int yInc = 1;

		// Absolute deltas and step signs are kept apart so one loop serves every direction.
		if (HX < 0)
		{
			xInc = -1;
			HX = -HX;
		}

		if (HY < 0)
		{
			yInc = -1;
			HY = -HY;
		}

		// Step one cell per pass along the longer axis; the error D decides when the other axis
		// moves.
		if (HY <= HX)
		{
			int c = 2 * HX;
			int M = 2 * HY;

			while (true)
			{
				//set the current point in the canvas array
				canvas[x][y] = value;

				//stop once the ending point has been set
				if (x == xQ)
				{
					break;
				}

				x += xInc;
				D += M;

				// D gains 2*HY per x step and, once past HX, y moves and D drops by 2*HX; (0,0) to
				// (4,1) sets (0,0), (1,0), (2,0), (3,1), (4,1).
				if (D > HX)
				{
					y += yInc;
					D -= c;
				}
			}
		}
		else
		{
			// Same as the branch above with x and y swapped, for lines steeper than 45 degrees.
			int c = 2 * HY;
			int M = 2 * HX;

			while (true)
			{
				canvas[x][y] = value;

				if (y == yQ)
				{
					break;
				}

				y += yInc;
				D += M;

				if (D > HY)
				{
					x += xInc;
					D -= c;
				}
			}
		}
	}

}
