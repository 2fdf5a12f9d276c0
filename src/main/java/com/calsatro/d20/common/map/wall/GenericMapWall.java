/*
 * Serializable value holding the two end corners of a wall; its getters and setters copy points on
 * the way out and in.
 */
package com.calsatro.d20.common.map.wall;

import java.awt.Point;
import java.io.Serializable;

/**
 * A straight wall between two grid corners, in cells.
 */
public class GenericMapWall implements Serializable {
    private static final long serialVersionUID = 6309938367710407263L;

    private Point _from;
    private Point _to;

    public GenericMapWall(Point from, Point to) {
        _from = from;
        _to = to;
    }

    /**
     * Returns a copy, so moving the result leaves the wall in place.
     */
    public Point getFrom() {
        return new Point(_from);
    }

    public void setFrom(Point from) {
        // Stores a copy, so later changes to the caller's Point don't move the wall.
        _from = new Point(from);
    }

    public Point getTo() {
        return new Point(_to);
    }

    public void setTo(Point to) {
        _to = new Point(to);
    }

    @Override
    public String toString() {
        return "Wall[" + _from.x + "," + _from.y + " - " + _to.x + "," + _to.y + "]";
    }
}
