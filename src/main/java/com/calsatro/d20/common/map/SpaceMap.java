/*
 * Converts world coordinates to view and pixel coordinates. Trivial treats all three spaces as
 * one.
 */
package com.calsatro.d20.common.map;

import java.awt.geom.Point2D;

public interface SpaceMap {

    Point2D.Double mapFromWorldToView(Point2D.Double pointOnMap);

    Point2D.Double mapFromWorldToPixel(double x, double y);

    /**
     * The view mapping returns the same object it was given, so changing the result also changes
     * the caller's point.
     */
    class Trivial implements SpaceMap {

        @Override
        public Point2D.Double mapFromWorldToView(Point2D.Double pointOnMap) {
            return pointOnMap;
        }

        @Override
        public Point2D.Double mapFromWorldToPixel(double x, double y) {
            return new Point2D.Double(x, y);
        }

    }
}
