/*
 * Records the cells one map object passes through during a move and measures their length.
 * assignMOB starts the path at the object's location and must come first. addToEndOfPath and
 * removeFromEndOfPath then extend the path or step it back, and resolveDistance walks its legs.
 * The moving flag is kept alongside the path as a plain value.
 */
package com.calsatro.d20.common.map.movement;

import com.calsatro.d20.common.map.GenericMapObject;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The path a creature walks during one move, in cells: the first point is where it started and
 * the last where it stands now. Distances count squares; when diagonals count extra, every second
 * diagonal step costs two, as in the d20 rules.
 */
public class MapObjectMovementModel implements Serializable {
    private static final long serialVersionUID = -1218377434519564521L;

    private final ArrayList<Point> _path = new ArrayList<>();
    private long _mobUIN;
    private boolean _moving;

    /**
     * Starts a fresh path at the object's current location.
     */
    public void assignMOB(GenericMapObject mob) {
        _mobUIN = mob.getUIN();
        _path.clear();
        // An object with no location leaves the path empty, so start and end are null and every
        // distance is 0.
        if (null != mob.getLocation())
            _path.add(mob.getLocation());
    }

    public long peekMobUIN() {
        return _mobUIN;
    }

    /**
     * The live list of path points, start first.
     */
    public List<Point> accessReturnPath() {
        return _path;
    }

    public Point accessStartOfPath() {
        return _path.isEmpty() ? null : _path.get(0);
    }

    /**
     * The live last point, so moving it moves the end of the path; null for an empty path.
     */
    public Point accessEndOfPath() {
        return _path.isEmpty() ? null : _path.get(_path.size() - 1);
    }

    /**
     * Adds a copy of the point.
     */
    public void addToEndOfPath(Point location) {
        // Null points are ignored; the copy keeps later changes to the caller's point out of the
        // path.
        if (null != location)
            _path.add(new Point(location));
    }

    /**
     * Steps back one point; the start is never removed.
     */
    public void removeFromEndOfPath() {
        if (_path.size() > 1)
            _path.remove(_path.size() - 1);
    }

    public boolean isMoving() {
        return _moving;
    }

    public void setMoving(boolean moving) {
        _moving = moving;
    }

    /**
     * Squares walked along the whole path. With diagonals counting extra, the one-two count runs
     * on across the legs of the path.
     */
    public int resolveDistance(boolean countDiagonalAsExtra) {
        int total = 0;
        int diagonals = 0;
        for (int i = 1; i < _path.size(); i++) {
            Point from = _path.get(i - 1);
            Point to = _path.get(i);
            int dx = Math.abs(to.x - from.x);
            int dy = Math.abs(to.y - from.y);
            // Each leg splits into straight steps and diagonal steps: (0,0) to (5,2) is 3 straight
            // and 2 diagonal.
            int straight = Math.max(dx, dy) - Math.min(dx, dy);
            int diagonal = Math.min(dx, dy);
            total += straight;
            if (countDiagonalAsExtra) {
                // The diagonals counter runs across all legs. So (0,0) to (2,1) to (3,2) costs 1 +
                // 1 on the first leg and 1 + 2 on the second, 4 in all, where counting diagonals
                // plainly gives 3.
                for (int d = 0; d < diagonal; d++) {
                    diagonals++;
                    total += (diagonals % 2 == 0) ? 2 : 1;
                }
            } else
                total += diagonal;
        }
        return total;
    }

    /**
     * Squares between two cells. With diagonals counting extra, (0,0) to (3,3) is 4; otherwise 3.
     */
    public static int resolveDistance(Point from, Point to, boolean countDiagonalAsExtra) {
        int dx = Math.abs(to.x - from.x);
        int dy = Math.abs(to.y - from.y);
        if (countDiagonalAsExtra)
            return Math.max(dx, dy) + Math.min(dx, dy) / 2;
        return Math.max(dx, dy);
    }

//-----UNSAFE [begin]

    @Deprecated
    public ArrayList<Point> getPath() {
        return _path;
    }

    @Deprecated
    public void setPath(ArrayList<Point> path) {
        // Replaces the contents in place, so a list obtained earlier from accessReturnPath shows
        // the new path.
        _path.clear();
        _path.addAll(path);
    }

    @Deprecated
    public long getMobUIN() {
        return _mobUIN;
    }

    @Deprecated
    public void setMobUIN(long mobUIN) {
        _mobUIN = mobUIN;
    }

//-----UNSAFE [end]
}
